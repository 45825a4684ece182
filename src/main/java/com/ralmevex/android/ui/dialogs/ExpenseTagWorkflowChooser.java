/*
 * Shows a single-choice list of workflow names. On Ok it opens the expense entity list for the
 * chosen workflow, passing along the expense details supplied earlier. Callers supply those
 * details through setData before the dialog is shown. onSaveInstanceState writes them and the
 * selected index into the bundle, and onCreateDialog reads them back when the fragment is
 * recreated. The chosen name is also stored through LabelUtil.setWorkflowEntityName before the
 * activity starts.
 */
package com.ralmevex.android.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.ralmevex.android.domain.model.ComplaintWorkflow;
import com.ralmevex.android.domain.repository.ComplaintWorkflowRepository;
import com.ralmevex.android.ui.activities.ExpenseEntityList;
import com.ralmevex.android.util.LabelUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ExpenseTagWorkflowChooser extends DialogFragment {

	private List<ComplaintWorkflow> wamGroup;
	private static ComplaintWorkflowRepository workflowRepository = ComplaintWorkflowRepository.getInstance();
	private List<String> wfGroup = new ArrayList<String>();
	/**
	 * Index into wfGroup of the selected row; it starts at 0 and survives recreation through the
	 * saved bundle.
	 */
	private int choice = 0;

	private WorkflowChooseListener workflowChooseListener;
	
	private int compId;
	private Calendar startTime;
	private Calendar endTime;
	
	String expName, expDate, lineItemFormat, entityName;
	String tagCallIds, exDateForm, selSpinner, userExtId;

	

	String assetExternalId = null;
	String Flow = null;

	public ExpenseTagWorkflowChooser() {
		wamGroup = workflowRepository.getAllWorkflowAssetMappingType();
	}

	public static interface WorkflowChooseListener {
		void onWorkflowChosen(String workflowName);
	}
	
	
	/**
	 * These values live only in fields, so they must be set before the dialog is shown; after a
	 * rotation they come back from the bundle, not from a new setData call.
	 */
	public void setData(int position1, String newExpName, String newExpDate, String lineItemFormat1, String tagCallId, String exDate1, String selectSpin1, String userExtId1){
		this.compId = position1;
		this.expName = newExpName;
		this.expDate = newExpDate;
		this.lineItemFormat = lineItemFormat1;
		this.tagCallIds = tagCallId;
		this.exDateForm = exDate1;	
		this.selSpinner = selectSpin1;
		this.userExtId = userExtId1;
		Log.d("VIVZ", "Expense: " + compId + newExpName + newExpDate + lineItemFormat1);
	}
	

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Keys here must match those written in onSaveInstanceState; a missing compId reads as 0.
		if (savedInstanceState != null) {
			choice = savedInstanceState.getInt("choice", 0);
			compId = savedInstanceState.getInt("compId");
			expName = savedInstanceState.getString("expName");
			expDate = savedInstanceState.getString("expDate");
			lineItemFormat = savedInstanceState.getString("lineItemFormat");
			tagCallIds = savedInstanceState.getString("tagCallIds");
			exDateForm = savedInstanceState.getString("exDateForm");
			selSpinner = savedInstanceState.getString("selSpinner");
			userExtId = savedInstanceState.getString("userExtId");
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Select");
		// The list is reloaded on every dialog creation, so the restored choice index is
		// meaningful only while the list order stays the same.
		wfGroup = workflowRepository.getAllWorkflowExceptExpenseTag();
		String[] wfChoiceArray = new String[wfGroup.size()];
		wfGroup.toArray(wfChoiceArray);
		// The initial checked index matches choice. If the user never taps a row,
		// Ok uses the first workflow.
		builder.setSingleChoiceItems(wfChoiceArray, choice, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the index is recorded on a tap; nothing is opened until Ok.
				choice = which;
				
			}
		});
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// An empty list leaves nothing to open.
				if (wfGroup.isEmpty()) {
					return;
				}
				// The global entity name is set before the activity starts, so the next screen can
				// read it as well as the extra.
				entityName = wfGroup.get(choice);
				LabelUtil.setWorkflowEntityName(entityName);
				Intent expIntent = null;
				expIntent = new Intent(getActivity(), ExpenseEntityList.class);
				// Extra keys must match what ExpenseEntityList reads; changing any key string
				// breaks that hand-off.
				expIntent.putExtra("com.fieldez.android.complaintId", compId);
				expIntent.putExtra("com.fieldez.callTagActivity.entityName", entityName);
				// Expense Values
				expIntent.putExtra("com.fieldez.android.expenseName", expName);
				expIntent.putExtra("com.fieldez.android.expenseDate", expDate);
				expIntent.putExtra("com.fieldez.android.eachFormat", lineItemFormat);
				expIntent.putExtra("com.fieldez.android.tagCallId", tagCallIds);
				expIntent.putExtra("com.fieldez.android.exDateForm", exDateForm);
				expIntent.putExtra("com.fieldez.android.selSpinner", selSpinner);
				expIntent.putExtra("com.fieldez.android.userExtId", userExtId);
				startActivity(expIntent);
			}
		});
		// Cancel does nothing further; the dialog closes by itself on any button.
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		return builder.create();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// super runs first so the fragment's own dialog state is saved alongside these values.
		super.onSaveInstanceState(outState);
		outState.putInt("choice", choice);
		outState.putInt("compId", compId);
		outState.putString("expName", expName);
		outState.putString("expDate", expDate);
		outState.putString("lineItemFormat", lineItemFormat);
		outState.putString("tagCallIds", tagCallIds);
		outState.putString("exDateForm", exDateForm);
		outState.putString("selSpinner", selSpinner);
		outState.putString("userExtId", userExtId);
	}

}
