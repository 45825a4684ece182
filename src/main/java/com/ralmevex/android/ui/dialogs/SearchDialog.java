/*
 * Collects call-search criteria into the CallSearchDTO the caller passes in, which is filled in
 * place and then reported through OnSearchPerformedListener. onCreate fills a workflow spinner
 * from ComplaintWorkflowRepository and an assignee spinner with every user behind a blank entry,
 * then wires the Search and Cancel buttons. Picking a workflow makes it LabelUtil's current
 * workflow, records it in the DTO, and rebuilds the optional text fields and the status spinner
 * from that workflow's labels. Search copies spinners, checkboxes and fields into the DTO and
 * dismisses; Cancel and Back dismiss with isCancel set so the caller can tell the two outcomes
 * apart.
 */
package com.ralmevex.android.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralmevex.android.domain.dto.CallSearchDTO;
import com.ralmevex.android.domain.dto.CustomItemDTO;
import com.ralmevex.android.domain.model.ComplaintStatus;
import com.ralmevex.android.domain.model.ComplaintWorkflow;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.repository.ComplaintWorkflowRepository;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.util.CommonUtil;
import com.ralmevex.android.util.LabelUtil;
import com.ralmevex.android.util.Log;
import com.ralmevex.mobile.R;

import java.util.ArrayList;
import java.util.List;

public class SearchDialog extends Dialog {
	private Context _context;
	private Spinner statusSpinner;
	private Spinner assigneeSpinner;
	private Spinner workflowSpinner;
	private CallSearchDTO searchDTO;
	private OnSearchPerformedListener listener;
	/**
	 * Shared by every instance; both onCreate and the workflow listener read workflows through it.
	 */
	private static ComplaintWorkflowRepository workflowRepository = ComplaintWorkflowRepository.getInstance();
	private CheckBox assignedCb;
	private CheckBox scheduledCb;
	/**
	 * Null until the workflow spinner reports a selection; afterwards it holds the item last
	 * picked.
	 */
	public ComplaintWorkflow selectedWorkflow;
	private LinearLayout layout;
	/**
	 * These five optional field views exist only while the current workflow defines the matching
	 * label; otherwise they stay null, and removeViews nulls them again before each rebuild.
	 */
	private View customerName;
	private View customerAddress2;
	private View productName;
	private View productSerialNo;
	private View complaintCallNo;
	private TextView selectWfLabel;

	private static UserService userService = UserServiceImpl.getInstance();
	private static final String TAG = SearchDialog.class.getSimpleName();
	
	/**
	 * The DTO is not copied; every search result is written into this same object, and the caller
	 * reads it after the listener fires.
	 */
	public SearchDialog(Context activity, CallSearchDTO searchDTO) {
		super(activity);
		_context = activity;
		this.searchDTO = searchDTO;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "Search Dialog : On create called");
		setContentView(R.layout.search_layout);
		// Get the spinners
		statusSpinner = (Spinner) findViewById(R.id.statusSpinner);
		workflowSpinner = (Spinner)findViewById(R.id.workflowSpinner);
		final String entityName = LabelUtil.getWorkflowEntityName();
		// With no workflows the spinner gets no adapter, so no selection event runs, addItems
		// never runs, and the status spinner is left without items.
		List<ComplaintWorkflow> workflowList = workflowRepository.getWorkflowsByEntityName(entityName);
		if (workflowList != null && workflowList.size() > 0) {
			ArrayAdapter<ComplaintWorkflow> workflowAdapter = new ArrayAdapter<ComplaintWorkflow>(_context, R.layout.create_call_spinner_item, workflowList);
			workflowAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			workflowSpinner.setAdapter(workflowAdapter);
			// A Spinner reports its initial selection too, so this listener normally also builds
			// the first set of extra fields.
			workflowSpinner.setOnItemSelectedListener(new WorkflowChangeListener());
		}
		layout = (LinearLayout) findViewById(R.id.xtraFields);

		selectWfLabel = (TextView) findViewById(R.id.selectWfLabel);
		// Uses the label configured for "Complaint.workflow" when there is one, e.g. "Ticket Type"
		// gives "Select Ticket Type"; otherwise "Select Workflow".
		String workflowName = "Workflow";
		if (LabelUtil.getLabelName("Complaint.workflow") != null) {
			workflowName = LabelUtil.getLabelName("Complaint.workflow");
		}
		String label = "Select " + workflowName;
		selectWfLabel.setText(label);
		
		assigneeSpinner = (Spinner)findViewById(R.id.assigneeSpinner);
		List<User> userList = userService.getAllUsers();
		// A blank User is put first so it becomes the default choice; the search handler leaves
		// the assignee unchanged when the chosen user's external id is null.
		User allUser = new User();
		userList.add(0, allUser);
		
		
		ArrayAdapter<User> assigneeAdapter = new ArrayAdapter<User>(_context, R.layout.create_call_spinner_item, userList);
		assigneeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		assigneeSpinner.setAdapter(assigneeAdapter);
		
		Button searchButton = (Button) findViewById(R.id.searchButton);
		Button cancelButton = (Button) findViewById(R.id.cancelButton);
		
		assignedCb = (CheckBox)findViewById(R.id.unassigned);
		scheduledCb = (CheckBox)findViewById(R.id.unscheduled);
		
		searchButton.setOnClickListener(new SearchButtonListener());
		// isCancel is set before dismiss so anything reacting to the dismissal already sees the
		// cancelled state.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isCancel = true;
				dismiss();
			}
		});
	}
	
	/**
	 * Back is treated as Cancel, so isCancel() tells it apart from a search.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		isCancel = true;
		dismiss();
	}
	
	/**
	 * Reads labels for whichever workflow LabelUtil currently holds, so it must run after
	 * LabelUtil.setWorkflow. A label with no CustomItemDTO adds no view and leaves its field null.
	 */
	private void addItems() {
		CustomItemDTO complaintNo = LabelUtil.getCustomItem("Complaint.callNo", _context, true);
		if (complaintNo != null) {
			complaintCallNo = complaintNo.getView();
			layout.addView(complaintCallNo);
		}
		CustomItemDTO name = LabelUtil.getCustomItem("Complaint.customerName", _context, true);
		if (name != null) {
			customerName = name.getView();
			layout.addView(customerName);
		}
		CustomItemDTO productname = LabelUtil.getCustomItem("Complaint.productName", _context, true);
		if (productname != null) {
			productName = productname.getView();
			layout.addView(productName);
		}
		CustomItemDTO productserialno = LabelUtil.getCustomItem("Complaint.productSerialNo", _context, true);
		if (productserialno != null) {
			productSerialNo = productserialno.getView();
			layout.addView(productSerialNo);
		}
		// The customer-contact field is kept in customerAddress2 and later sent to the DTO as the
		// second address line.
		CustomItemDTO dto = LabelUtil.getCustomItem("Complaint.customerContact", _context, true);
		if (dto != null) {
			customerAddress2 = dto.getView();
			layout.addView(customerAddress2);
		}
		// The ArrayList copy keeps the blank status inserted at index 0 out of the workflow's own
		// status list; the blank entry is the default choice.
		List<ComplaintStatus> status = new ArrayList<ComplaintStatus>(LabelUtil.getWorkflow().getStatus());
		status.add(0,new ComplaintStatus());
		ArrayAdapter<ComplaintStatus> statusAdapter = new ArrayAdapter<ComplaintStatus>(_context, R.layout.create_call_spinner_item, status);
		statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		statusSpinner.setAdapter(statusAdapter);
		statusAdapter.notifyDataSetChanged();
		
	}
	
	/**
	 * Order matters here: the workflow is set in LabelUtil first, then old fields are removed,
	 * then new ones are added, so fields never pile up across changes.
	 */
	private class WorkflowChangeListener implements
			android.widget.AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			selectedWorkflow = (ComplaintWorkflow) parent.getItemAtPosition(position);
			LabelUtil.setWorkflow(workflowRepository.getWorkflowById(selectedWorkflow.getId()));
			// When the DTO carries a workflow list, its contents are replaced by just this one
			// selection; otherwise the single-workflow field is set.
			if (searchDTO.getWorkflows() != null) {
				searchDTO.getWorkflows().clear();
				searchDTO.getWorkflows().add(selectedWorkflow);
			} else {
				searchDTO.setWorkflow(selectedWorkflow);
			}
			removeViews();
			addItems();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing
		}
	}

	private class SearchButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// getSelectedItem is null when the status spinner has no adapter, which gives a null
			// status.
			String status = statusSpinner.getSelectedItem()!=null?((ComplaintStatus)statusSpinner.getSelectedItem()).getStatus():null;
			searchDTO.setStatus(status);
			String assignee = ((User)assigneeSpinner.getSelectedItem()).getExternalId();
			if (assignee != null) {
				searchDTO.setAssignee(assignee);
			}
			searchDTO.setAssigned(assignedCb.isChecked());
			searchDTO.setScheduled(scheduledCb.isChecked());
			// Each text field value becomes "" when CommonUtil.getValue yields null, and every
			// apostrophe is doubled, e.g. O'Neil becomes O''Neil. The customer-name view's value
			// is what goes to setCustomerName.
			String complaintCallNoStr = CommonUtil.getValue(customerName);
			complaintCallNoStr = complaintCallNoStr!=null?complaintCallNoStr.replace("'", "''"):"";
			String complaintAddressStr = CommonUtil.getValue(customerAddress2);
			complaintAddressStr = complaintAddressStr!=null?complaintAddressStr.replace("'", "''"):"";
			searchDTO.setCustomerName(complaintCallNoStr);
			searchDTO.setCustomerAddress2(complaintAddressStr);
			String productNameStr = CommonUtil.getValue(productName) != null ? CommonUtil
					.getValue(productName).replace("'", "''") : "";
			searchDTO.setProductName(productNameStr);
			String productSerialNoStr = CommonUtil.getValue(productSerialNo) != null ? CommonUtil
					.getValue(productSerialNo).replace("'", "''") : "";
			searchDTO.setProductSerialNo(productSerialNoStr);
			// The call-number value is passed as returned, so it can be null and its apostrophes
			// are not doubled.
			searchDTO.setExternalId(CommonUtil.getValue(complaintCallNo));
			// The listener is told before dismiss and always gets true from this path.
			if (listener != null) {
				listener.onSearchPerformed(true);
			}
			dismiss();
		}
	}
	/**
	 * False unless Cancel or Back set it; the search path never changes it, and setCancel lets the
	 * caller reset it.
	 */
	private boolean isCancel;
	
	public boolean isCancel() {
		return isCancel;
	}

	public void setCancel(boolean isCancel) {
		this.isCancel = isCancel;
	}
	
	/**
	 * Nulling each reference after removal makes a field that the next workflow lacks read as
	 * absent, not as a stale value.
	 */
	public void removeViews() {
		layout.removeView(customerName);
		customerName = null;
		layout.removeView(productName);
		productName = null;
		layout.removeView(productSerialNo);
		productSerialNo = null;
		layout.removeView(customerAddress2);
		customerAddress2 = null;
		layout.removeView(complaintCallNo);
		complaintCallNo = null;
	}
	
	public void setOnSearchPerformedListener(OnSearchPerformedListener listener) {
		this.listener = listener;
	}
	
	/**
	 * This dialog only calls it from Search, always passing true.
	 */
	public interface OnSearchPerformedListener {
	    public void onSearchPerformed(boolean flag);
	}

}
