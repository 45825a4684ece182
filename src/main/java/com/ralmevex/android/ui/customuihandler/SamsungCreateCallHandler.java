/*
 * Changes the create-call form and its complaint only when LabelUtil reports one of three workflow
 * ids. For those ids, setCustomObjectValues looks up a customer id from the first complaint
 * schedule assigned to the logged-in user and sets it on a Complaint. removeLayoutViews empties
 * the non-custom item list and the customer field views. For one of the ids it also disables the
 * product name, model name and serial number text fields. Both methods share the static user
 * service and customer repository.
 */
package com.ralmevex.android.ui.customuihandler;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ralmevex.android.domain.dto.CustomItemDTO;
import com.ralmevex.android.domain.model.BaseModel;
import com.ralmevex.android.domain.model.Complaint;
import com.ralmevex.android.domain.repository.CustomerRepository;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.util.LabelUtil;
import com.ralmevex.mobile.R;

import java.util.List;

public class SamsungCreateCallHandler implements CreateCallUIHandler {

	private static UserService userService = UserServiceImpl.getInstance();
	private static CustomerRepository customerRepository = CustomerRepository.getInstance();

	@Override
	public void setCustomObjectValues(BaseModel baseModel) {

		// For any other workflow id, or a model that is not a Complaint, the model is left
		// unchanged.
		if (LabelUtil.getWorkflow().getId() == 3348 
				|| LabelUtil.getWorkflow().getId() == 3349 
				|| LabelUtil.getWorkflow().getId() == 3350){
			if (baseModel instanceof Complaint) {
				Complaint complaint = (Complaint) baseModel;
				// double quotes are doubled so the id stays inside the quoted literal
				String externalId = String.valueOf(userService.getLoggedInUser().getExternalId()).replace("\"", "\"\"");
				// The lookup joins each complaint to its schedules; with limit 1 only the first
				// row the database returns is used.
				String query = "select customerId from complaint c , complaintschedule cs where "
						+ "c.id = cs.complaintId and cs.assigneeExternalId =\"" 
						+ externalId + "\" limit 1";
				complaint.setCustomerId(customerRepository.getRowIdByCustomQuery(query)); 
				// Clearing the customer object leaves the id just set as the complaint's only
				// customer link.
				complaint.setCustomer(null);
			}
		}
	}

	@Override
	public void removeLayoutViews(Activity activity, List<CustomItemDTO> nonCustomItemsDTO, List<CustomItemDTO> customFields) {
		
		if (LabelUtil.getWorkflow().getId() == 3348 
				|| LabelUtil.getWorkflow().getId() == 3349
				|| LabelUtil.getWorkflow().getId() == 3350) {
			// A null list is skipped; otherwise it is emptied in place, so the caller's own list
			// loses its items.
			if (nonCustomItemsDTO != null) {
				nonCustomItemsDTO.clear();
			}
			LinearLayout llc = (LinearLayout) activity
					.findViewById(R.id.customerfieldslinearlayout);
			if (llc != null) {
				// A screen without the customer fields layout is skipped, so this is safe to call
				// from layouts that lack it.
				llc.removeAllViewsInLayout();
			}
		}
		if (LabelUtil.getWorkflow().getId() == 3348) {

		}
		// Only workflow 3349 disables these fields; attribute names are compared ignoring case.
		if (LabelUtil.getWorkflow().getId() == 3349) {
			if (customFields != null && customFields.size() > 0) {
				for (CustomItemDTO customItem : customFields) {
					if (customItem.getEntityLabel().getAttributeName().equalsIgnoreCase("Complaint.productName")
								|| customItem.getEntityLabel().getAttributeName().equalsIgnoreCase("Complaint.modelName")
								|| customItem.getEntityLabel().getAttributeName().equalsIgnoreCase("Complaint.productSerialNo")) {
						View initialView = customItem.getView();
						if (!(initialView instanceof LinearLayout)) {
							continue;
						}
						LinearLayout outerLayout = (LinearLayout)initialView;
						if (outerLayout.getChildCount() < 2) {
							continue;
						}
						View child = null;
						// When the first child is itself a LinearLayout, the value view is
						// expected at index 2, else at 1; with only two children, getChildAt(2)
						// returns null and the check below skips the row.
						if (outerLayout.getChildAt(0) instanceof LinearLayout) {
							child = outerLayout.getChildAt(2);
						} else {
							child = outerLayout.getChildAt(1);
						}
						if (child == null) {
							continue;
						} else if (child instanceof EditText) {
							EditText editText = (EditText) child;
							editText.setEnabled(false);
						}
					}
				}
			}
		}
		
	}

}
