/*
 * Decides whether a new call may be created for a customer by returning an error message, where an
 * empty string means the check passes. It loads all workflows for the configured entity name. If
 * the first workflow is named "Purchase Request" or "Break", the checks are skipped. Otherwise the
 * customer's calls are gathered across every workflow in two passes: any result from the first
 * pass blocks creation, and if there is none, a dirty activity on any call from the second pass
 * blocks it.
 */
package com.ralmevex.android.customvalidator.FMCG;

import android.content.Context;

import com.ralmevex.android.domain.model.BaseModel;
import com.ralmevex.android.domain.model.Complaint;
import com.ralmevex.android.domain.model.ComplaintWorkflow;
import com.ralmevex.android.domain.model.Customer;
import com.ralmevex.android.domain.repository.ComplaintActivityRepository;
import com.ralmevex.android.domain.repository.ComplaintRepository;
import com.ralmevex.android.domain.repository.ComplaintWorkflowRepository;
import com.ralmevex.android.domain.validator.CustomValidator;
import com.ralmevex.android.util.LabelUtil;

import java.util.ArrayList;
import java.util.List;

public class FmcgValidator extends CustomValidator {
	private static final String TAG = FmcgValidator.class.getSimpleName();
	/**
	 * Repository singletons are fetched once, when the class loads, and shared by every validate
	 * call.
	 */
	private static ComplaintRepository complaintRepository = ComplaintRepository
			.getInstance();
	private static ComplaintActivityRepository complaintActivityRepository = ComplaintActivityRepository
			.getInstance();
	private static ComplaintWorkflowRepository complaintWorkflowRepository = ComplaintWorkflowRepository
			.getInstance();

	@Override
	public String validate(BaseModel model, String action, Context mContext) {
		String validationMessage = "";
		// The model must be a Customer, or this cast throws ClassCastException.
		Customer customer = (Customer) model;
		List<Complaint> previousWorkflows = new ArrayList<Complaint>();
		// The list must not be empty, because every branch below starts with wrkList.get(0).
		List<ComplaintWorkflow> wrkList = new ArrayList<ComplaintWorkflow>(
				complaintWorkflowRepository.getWorkflowsByEntityName(LabelUtil
						.getWorkflowEntityName()));
		// Only the first workflow's name is compared, and the comparison ignores case, so "break"
		// also skips the checks.
		if (wrkList.get(0).getName()
				.equalsIgnoreCase("Purchase Request")) {
			validationMessage = "";
		} else if(wrkList.get(0).getName()
				.equalsIgnoreCase("Break")){
			validationMessage = "";
		} else {
			// Check if previous calls are open for this customer
			for (int i = 0; i < wrkList.size(); i++) {
				previousWorkflows.addAll(complaintRepository
						.getCallsForCustomer(customer.getRowId(),
								wrkList.get(i).getId(), false));
			}
			if (previousWorkflows.size() > 0) {
				String workflow = wrkList.get(0).getName();
				validationMessage = "Please close any previous " + workflow
						+ " before creating a new one";
			} else {

				// This pass is reached only when the first pass found nothing; it gathers calls
				// with the flag set to true.
				List<Complaint> syncremainingWorkflows = new ArrayList<Complaint>();
				for (int i = 0; i < wrkList.size(); i++) {
					syncremainingWorkflows.addAll(complaintRepository
							.getCallsForCustomer(customer.getRowId(),
									wrkList.get(i).getId(), true));
				}
				for (int i = 0; i < syncremainingWorkflows.size(); i++) {
					boolean isDirty = complaintActivityRepository
							.isComplaintActivityDirty(syncremainingWorkflows
									.get(i).getId());
					// Stops at the first dirty activity, because the message is the same whichever
					// call triggered it.
					if (isDirty) {
						validationMessage = "Previous "
								+ wrkList.get(0).getName()
								+ " has not been synced yet. Please connect to the internet, use manual sync and try again.";
						break;
					}
				}
			}
		}
		return validationMessage;
	}
}
