/*
 * Shows, as a list dialog, the workflows tied to one customer. onCreateView reads a "customerId"
 * int from the fragment arguments, loads CustomerWorkflow rows for it from ComplaintRepository,
 * and binds them to the ListView through CustomerWorkflowAdapter.
 */
package com.ralmevex.android.ui.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;

import com.ralmevex.android.domain.model.CustomerWorkflow;
import com.ralmevex.android.domain.repository.ComplaintRepository;
import com.ralmevex.android.domain.repository.CustomerRepository;
import com.ralmevex.android.ui.adapters.CustomerWorkflowAdapter;
import com.ralmevex.android.util.Log;
import com.ralmevex.mobile.R;

import java.util.ArrayList;
import java.util.List;

public class ShowCustomerEntityDialog extends DialogFragment {
	ListView list;
	CustomerWorkflowAdapter adapter;
	
	List<CustomerWorkflow> workflow = new ArrayList<CustomerWorkflow>();
	private CustomerRepository customerRepository = CustomerRepository.getInstance();
	private ComplaintRepository complaintRepository = ComplaintRepository.getInstance();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.showcustomerentity, null);
		getDialog().setTitle("Customer workflow");
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		list = (ListView) view.findViewById(R.id.showcustomer_list);

		// Arguments must be set before showing; Bundle.getInt returns 0 when "customerId" is
		// missing.
		final Bundle args = getArguments();
		int remoteId = args.getInt("customerId");
		// The local row id is looked up only for the log line; the workflow query uses the remote
		// id.
		int customerId = customerRepository.getRowId(remoteId);
		workflow = complaintRepository.getCustomerWorkflow(remoteId);
		Log.i("work count", workflow.size() + "  "+ customerId);
		adapter = new CustomerWorkflowAdapter(workflow, getActivity());
		list.setAdapter(adapter);
		return view;
	}
}
