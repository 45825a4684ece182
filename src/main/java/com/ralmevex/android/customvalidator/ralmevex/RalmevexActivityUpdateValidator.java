/*
 * Checks a ComplaintActivity before an update and returns the first error message, or null when it
 * passes. For the status codes listed below, every line item of the complaint must have a fixed
 * set of attributes filled, with extra part rules for two named workflows. Otherwise, for one
 * named workflow at status Incident Resolved, a different set of line item attributes is required.
 * Messages begin with the workflow's line item label. checkLineItemDependency reads the same line
 * items to see if any still carry unsynced changes once the activity's status is closed.
 */
package com.ralmevex.android.customvalidator.ralmevex;

import android.content.Context;

import com.ralmevex.android.domain.model.BaseModel;
import com.ralmevex.android.domain.model.ComplaintActivity;
import com.ralmevex.android.domain.model.ComplaintLineItem;
import com.ralmevex.android.domain.model.ComplaintWorkflow;
import com.ralmevex.android.domain.repository.ComplaintStatusRepository;
import com.ralmevex.android.domain.service.ComplaintLineItemService;
import com.ralmevex.android.domain.service.impl.ComplaintLineItemServiceImpl;
import com.ralmevex.android.domain.validator.CustomValidator;
import com.ralmevex.android.util.LabelUtil;
import com.ralmevex.mobile.R;

import java.util.Arrays;
import java.util.List;

public class RalmevexActivityUpdateValidator extends CustomValidator {

	/**
	 * These singletons are static and shared by all instances.
	 */
	private static ComplaintStatusRepository statusRepository = ComplaintStatusRepository.getInstance();
	private static ComplaintLineItemService lineItemService = ComplaintLineItemServiceImpl.getInstance();

	// statuses that require fully filled line items
	private final String status[] = { "51", "53", "61", "62", "64", "63" };

	/**
	 * A fixed-size list view of the array; contains uses equals, so the activity status must match
	 * a code exactly.
	 */
	private List<String> statusList = Arrays.asList(status);


	@Override
	public String validate(BaseModel baseModel, String statusName, Context context) {
		ComplaintActivity complaintActivity = (ComplaintActivity) baseModel;

		String errorMessage = null;
		ComplaintWorkflow workflow = LabelUtil.getWorkflow();

		// The workflow's own label wins; otherwise a string resource supplies it, and it prefixes
		// most messages.
		String productLabel;
		if (workflow.getLineItemLabel() != null) {
			productLabel = workflow.getLineItemLabel();
		}
		else {
			productLabel = context.getString(R.string.viewLineItemsLabel);
		}

		if (statusList.contains(complaintActivity.getStatus())) {

			List<ComplaintLineItem> lineItems = lineItemService.getByComplaintId(complaintActivity.getComplaintId());
			// With no line items nothing is checked, so even a listed status passes with null.
			if (lineItems != null && lineItems.size() > 0) {

				// Items are checked in order and fields in the order attribute6, 3, 4, 7, 11, 15,
				// 16; the first empty one returns its message.
				for (ComplaintLineItem lineItem : lineItems) {
				if (lineItem.getAttribute6() == null || lineItem.getAttribute6().equals("")) {
					errorMessage = context.getString(R.string.lineItemNotUpdatedErrorMsg);
					return errorMessage;
				}
				else if (lineItem.getAttribute3() == null || lineItem.getAttribute3().equals("")) {
					errorMessage = productLabel + " - Commodity is mandatory";
					return errorMessage;
				}
				else if (lineItem.getAttribute4() == null || lineItem.getAttribute4().equals("")) {
					errorMessage = productLabel + " - Failure Reason is mandatory";
					return errorMessage;
				}
				else if (lineItem.getAttribute7() == null
						|| lineItem.getAttribute7().equals("")) {
					errorMessage = productLabel + " - Bar code / PPID is mandatory";
					return errorMessage;
				}

				else if (lineItem.getAttribute11() == null || lineItem.getAttribute11().equals("") ) {
					errorMessage = productLabel + " - UID is mandatory";
					return errorMessage;
				}

				else if (lineItem.getAttribute15() == null || lineItem.getAttribute15().equals("")) {
					errorMessage = productLabel + " - Reason Code is mandatory";
					return errorMessage;
				}

				else if (lineItem.getAttribute16() == null || lineItem.getAttribute16().equals("")) {
					errorMessage = productLabel + " - Part Dispatch is mandatory";
					return errorMessage;
				}

				// These extra checks run per item only for the two named workflows, after that
				// item's mandatory fields pass.
				if(workflow.getName().equalsIgnoreCase("Dell:Break Fix") ||workflow.getName().equalsIgnoreCase("Dell:Enterprise") ) {
				// An item whose attribute6 is POH needs attribute13 filled on the activity itself.
				if((lineItem.getAttribute6() != null && lineItem.getAttribute6().equalsIgnoreCase("POH")) && (complaintActivity.getAttribute13() == null || complaintActivity.getAttribute13().equalsIgnoreCase(""))){
				
					errorMessage = "Dell Tech Support Approval is mandatory";
					return errorMessage;
				}
				
				
				// An item whose attribute6 is DOA allows only status 63; with status 51 such an
				// item fails here.
				if((lineItem.getAttribute6() != null && lineItem.getAttribute6().equalsIgnoreCase("DOA")) && !complaintActivity.getStatus().equalsIgnoreCase("63"))
				{
				
					errorMessage = "Please Update RC 63, as part status is DOA.";
					return errorMessage;
				}
				}
				
				}
			
			}
		} else {


			// Line items are only checked here for that one workflow name at the exact status
			// text, ignoring case.
			if (workflow.getName().equalsIgnoreCase("WCCC:Breakfix") && complaintActivity.getStatus().equalsIgnoreCase("Incident Resolved")) {
		
				List<ComplaintLineItem> lineItems = lineItemService.getByComplaintId(complaintActivity.getComplaintId());

				// A null list is skipped and an empty one loops zero times, so both pass.
				if (lineItems != null)
				for (ComplaintLineItem lineItem : lineItems) {
					
					// Fields are checked in the order attribute10, 12, 13, 14, 2 per item.
					if(lineItem.getAttribute10() == null || lineItem.getAttribute10().equals(""))
					{
						errorMessage = productLabel + " - Spare status is mandatory";
						return errorMessage;

					}
					if(lineItem.getAttribute12() == null || lineItem.getAttribute12().equals(""))
					{
						errorMessage = productLabel + " - Good Returned Reason is mandatory";
						return errorMessage;

					}
					
					if(lineItem.getAttribute13() == null || lineItem.getAttribute13().equals(""))
					{
						errorMessage = productLabel + " - Ack. PDS date is mandatory";
						return errorMessage;

					} 
			
					
					if(lineItem.getAttribute14() == null || lineItem.getAttribute14().equals(""))
					{
						errorMessage = productLabel + " - Defective item# is mandatory";
						return errorMessage;

					} 
					
					if(lineItem.getAttribute2() == null || lineItem.getAttribute2().equals(""))
					{
						errorMessage = productLabel + " - Actual Delivery Date is not available";
						return errorMessage;

					} 
					
				}
			
		}
			}
		return errorMessage;
	}

	/**
	 * Returns true at the first dirty line item; false when the status is not closed or no item is
	 * dirty.
	 */
	@Override
	public boolean checkLineItemDependency(BaseModel baseModel) {
		
		// a closed activity depends on line items that still have unsynced changes
		ComplaintActivity activity = (ComplaintActivity)baseModel;
		
		
		// Whether the status is closed comes from the repository, looked up by the activity's
		// status id.
		if(statusRepository.isClosedStatus(activity.getStatusId())){
			List<ComplaintLineItem> lineItems = lineItemService.getByComplaintId(activity.getComplaintId());
			if(lineItems!=null && lineItems.size()>0){
				
				for ( ComplaintLineItem lineItem : lineItems) {
			
					if(lineItem.isDirty()){
						return true;
					}
					
				}
			}
			
		}
		return false;
	}
}
