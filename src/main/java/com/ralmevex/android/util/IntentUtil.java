/*
 * Builds intents that open the create-call screens for a customer, and holds one scheduled
 * complaint handed between screens. The customer-based builders first run a configured validation.
 * A non-empty message from it is shown as a popup and null is returned, so callers must check for
 * null. getCreateCallIntent also stores the first workflow for the current entity name in
 * LabelUtil before it picks the target screen.
 */
package com.ralmevex.android.util;

import android.content.Context;
import android.content.Intent;

import com.ralmevex.android.domain.dto.ScheduledComplaintDTO;
import com.ralmevex.android.domain.model.ComplaintWorkflow;
import com.ralmevex.android.domain.model.Customer;
import com.ralmevex.android.domain.repository.ComplaintWorkflowRepository;
import com.ralmevex.android.ui.activities.CreateCallActivity;
import com.ralmevex.android.ui.activities.CreateCallPOActivity;
import com.ralmevex.mobile.R;

import java.util.HashMap;
import java.util.Map;

public class IntentUtil {
	/**
	 * Fetched once, when the class loads, and shared by all calls.
	 */
	private static ComplaintWorkflowRepository workflowRepository = ComplaintWorkflowRepository.getInstance();
	private static final String ACCOUNT_STOCK_IN = "STOCK_IN";
	/**
	 * Holds at most one entry, under the key "schedule"; getSchedule reads it and then clears the
	 * map, so a second get without a new set returns null.
	 */
	private static Map<String, ScheduledComplaintDTO> schedule = new HashMap<String, ScheduledComplaintDTO>(1);

	public static ScheduledComplaintDTO getSchedule() {
		ScheduledComplaintDTO s = schedule.get("schedule");
		schedule.clear();
		return s;
	}

	public static void setSchedule(ScheduledComplaintDTO s) {
		schedule.put("schedule", s);
	}

	private static final String ACCOUNT_STOCK_OUT = "STOCK_OUT";
	private static final String ACCOUNT_STOCK_POSITION = "STOCK_POSITION";

	public static Intent getCreateCallIntent(Context c) {
		return new Intent(c, CreateCallActivity.class);
	}

	public static Intent getCreateCallIntent(Context c, Customer customer) {
		// A non-empty message means the customer failed the rule named by the
		// CustomAllowCreateCallValidator string.
		String msg = ValidatorUtil.customValidation(customer, c.getString(R.string.CustomAllowCreateCallValidator), "", c);
		if (!StringUtil.isEmpty(msg)) {
			CommonUtil.popupMessage("", msg, c);
			return null;
		} else {
			// Only the first workflow found for the current workflow entity name is used.
			ComplaintWorkflow workflow = workflowRepository.getWorkflowsByEntityName(LabelUtil.getWorkflowEntityName()).get(0);
			String stockIn = workflow.getAccountType();
			// STOCK_IN and STOCK_OUT open the PO screen; any other account type, null included,
			// opens the plain create-call screen with the same two extras.
			if(stockIn!=null && (stockIn.equals(ACCOUNT_STOCK_IN) || stockIn.equals(ACCOUNT_STOCK_OUT))) {
				LabelUtil.setWorkflow(workflow);
				Intent intent= new Intent(c, CreateCallPOActivity.class);
				intent.putExtra("com.fieldez.android.customerRowId", customer.getRowId());
				intent.putExtra("com.fieldez.android.customerServerId", customer.get_id());
				return intent;
			}else if(stockIn!=null && (stockIn.equals(ACCOUNT_STOCK_POSITION))) {
				LabelUtil.setWorkflow(workflow);
				Intent intent= new Intent(c, CreateCallActivity.class);
				intent.putExtra("com.fieldez.android.customerRowId", customer.getRowId());
				intent.putExtra("com.fieldez.android.customerServerId", customer.get_id());
				return intent;
			}  else {
				LabelUtil.setWorkflow(workflow);
				Intent intent= new Intent(c, CreateCallActivity.class);
				intent.putExtra("com.fieldez.android.customerRowId", customer.getRowId());
				intent.putExtra("com.fieldez.android.customerServerId", customer.get_id());
				return intent;
			}
		}
	}

	public static Intent getCreateCallAssetIntent(Context c, Customer customer, String assetExtId) {
		String msg = ValidatorUtil.customValidation(customer, c.getString(R.string.CustomAllowCreateCallValidator), "", c);
		if (!StringUtil.isEmpty(msg)) {
			CommonUtil.popupMessage("", msg, c);
			return null;
		} else {
			Intent intent= new Intent(c, CreateCallActivity.class);
			intent.putExtra("com.fieldez.android.customerRowId", customer.getRowId());
			intent.putExtra("com.fieldez.android.customerServerId", customer.get_id());
			// Unlike getCreateCallIntent, this builder does not set LabelUtil's workflow; it adds
			// the asset id as a third extra.
			intent.putExtra("com.fieldez.android.customerAssetsExtId", assetExtId);
			return intent;
		}
	}
}
