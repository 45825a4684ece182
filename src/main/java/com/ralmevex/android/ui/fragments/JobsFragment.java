/*
 * Shows one customer's job counts per workflow group, with a total card on top and a show-history
 * row at the end. onCreate resolves the customer from intent extras: by local row id, else by
 * customer id mapped to a row id, else by scanning a customer list read from internal storage.
 * onViewCreated fills customerWorkflowList through getData, builds JobsAdapter on a copy, and
 * routes taps: a workflow row opens MainActivity, the last row opens call history, and the chevron
 * starts a create-call intent. A communicator set before the view is created receives the total
 * job count.
 */
package com.ralmevex.android.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nikhilpanju.recyclerviewenhanced.RecyclerTouchListener;
import com.ralmevex.android.domain.model.Customer;
import com.ralmevex.android.domain.model.CustomerWorkflow;
import com.ralmevex.android.domain.repository.ComplaintRepository;
import com.ralmevex.android.domain.repository.ComplaintWorkflowRepository;
import com.ralmevex.android.domain.repository.CustomerRepository;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.ui.activities.CustomerCallHistoryActivity;
import com.ralmevex.android.ui.activities.CustomerDetailsActivity;
import com.ralmevex.android.ui.activities.MainActivity;
import com.ralmevex.android.ui.interfaces.CustomerDetailsCommunicator;
import com.ralmevex.android.util.IntentUtil;
import com.ralmevex.android.util.InternalStorage;
import com.ralmevex.android.util.LabelUtil;
import com.ralmevex.mobile.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class JobsFragment extends Fragment {

	private RecyclerView rView;
	/**
	 * Local row id of the customer; 0 or less means the customer is not stored locally.
	 */
	private int customerRowId;
	private int customer_id;
	private Customer customer;
	private JobsAdapter rAdapter;
	private ComplaintWorkflowRepository workflowRepository = ComplaintWorkflowRepository.getInstance();
	private ComplaintRepository complaintRepository = ComplaintRepository.getInstance();
	private CustomerRepository customerRepository = CustomerRepository.getInstance();
	/**
	 * Copy-on-write because getData removes and adds entries while iterating; its iterators walk a
	 * snapshot, so this neither throws nor revisits the added entries.
	 */
	private List<CustomerWorkflow> customerWorkflowList = new CopyOnWriteArrayList<>();
	UserService userService = UserServiceImpl.getInstance();
	private CustomerDetailsCommunicator listener;

	public JobsFragment() {
	}

	/**
	 * Stores the mode in the arguments bundle under "com.fieldez.android.fragmode".
	 */
	public static JobsFragment newInstance(int mode) {
		Bundle args = new Bundle();
		args.putInt("com.fieldez.android.fragmode", mode);
		JobsFragment fragment = new JobsFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Must be called before onViewCreated for getData to report the total; with no listener the
	 * total is skipped.
	 */
	public void setCommunicator(CustomerDetailsCommunicator listener) {
		this.listener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getActivity().getIntent();
		Bundle extras = intent.getExtras();
		customerRowId = extras.getInt("com.fieldez.android.customerRowId");
		customer_id = extras.getInt("com.fieldez.android.customer_id");
		if (customerRowId > 0) {
			customer = customerRepository.getByRowId(customerRowId);
		} else if (customer_id > 0 && customerRepository.getRowId(customer_id) > 0) {
			customerRowId = customerRepository.getRowId(customer_id);
			customer = customerRepository.getByRowId(customerRowId);
		} else {
			// Customer not stored locally; look it up in the cached customer list
			try {
				// Unchecked cast of the stored object; if reading fails or no id matches, customer
				// stays null.
				List<Customer> customers = (List<Customer>) InternalStorage.readObject(getContext(), "CUSTOMERS");
				for (Customer c : customers) {
					if (c.get_id() == customer_id) {
						customer = c;
						break;
					}
				}
			} catch (IOException | ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.jobs_fragment_layout, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		rView = (RecyclerView) view.findViewById(R.id.recyclerView);
		// getData must run before the adapter is built, since the adapter copies the list once.
		getData();
		rAdapter = new JobsAdapter(getContext(), customerWorkflowList);
		rView.setAdapter(rAdapter);
		rView.setLayoutManager(new LinearLayoutManager(getContext()));
		RecyclerTouchListener rowTouchHelper = new RecyclerTouchListener(getActivity(), rView);
		rowTouchHelper.setClickable(new RecyclerTouchListener.OnRowClickListener() {
			@Override
			public void onRowClicked(int position) {
				// The last row opens the customer's call history
				if (position == customerWorkflowList.size() + 1) {
					Intent i = new Intent(getContext(), CustomerCallHistoryActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("com.fieldez.android.customerRowId", customerRowId);
					i.putExtra("com.fieldez.android.customer_id", customer_id);
					startActivity(i);
				} else {
					Intent intent = new Intent(getContext(), MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// Subtracts one because position 0 is the total card.
					CustomerWorkflow customerWorkflow = rAdapter.getItemAtPosition(position - 1);
					intent.putExtra("com.fieldez.android.customerId", customerWorkflow.getCustomerRowId());
					// Sets the global workflow label before launching, which later screens read,
					// such as the history title.
					LabelUtil.setWorkflowEntityName(customerWorkflow.getWorkflowName());
					startActivity(intent);
				}
			}

			@Override
			public void onIndependentViewClicked(int independentViewID, int position) {
				if (independentViewID == R.id.jobChevron) {
					CustomerWorkflow customerWorkflow = rAdapter.getItemAtPosition(position - 1);
					LabelUtil.setWorkflowEntityName(customerWorkflow.getWorkflowName());
					Intent intent = IntentUtil.getCreateCallIntent(getContext(), customer);
					// Static flag on CustomerDetailsActivity, set before the launch.
					CustomerDetailsActivity.isHomePres = true;
					// The create-call helper may return null, in which case nothing is launched.
					if (intent != null) {
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				}
			}
		}).setUnClickableRows(0).setIndependentViews(R.id.jobChevron);
		rView.addOnItemTouchListener(rowTouchHelper);
	}

	private void getData() {
		List<String> workflowNames = workflowRepository.getAllWorkflowGroup();
		for (String s : workflowNames) {
			// Each workflow group starts with a count of 0.
			customerWorkflowList.add(new CustomerWorkflow(customerRowId, s, 0, customer_id));
		}
		if (customerRowId > 0) {
			// Replace the empty entries with the customer's stored workflow counts
			List<CustomerWorkflow> prevCustomerWorkflowList = complaintRepository.getCustomerWorkflow(customerRowId);
			for (CustomerWorkflow customerWorkflow : customerWorkflowList) {
				for (CustomerWorkflow workflow : prevCustomerWorkflowList) {
					// Names match case-insensitively, and the stored entry is appended at the end,
					// so order changes: groups A, B, C with stored counts for B become A, C, B.
					if (workflow.getWorkflowName().equalsIgnoreCase(customerWorkflow.getWorkflowName())) {
						customerWorkflowList.remove(customerWorkflow);
						customerWorkflowList.add(workflow);
					}
				}
			}
		}



		// The total is reported only while attached, with a listener and at least one workflow.
		if(getActivity()!=null && listener!=null) {

			if (customerWorkflowList != null && customerWorkflowList.size() > 0) {
				int totalCount = 0;
				for (CustomerWorkflow customerWorkflow : customerWorkflowList) {
					totalCount = totalCount + customerWorkflow.getCallCount();
				}
				listener.getTotalJobs(totalCount);
			}
		}
	}

	@Override
	public void onResume() {
		// Only redraws from the adapter's existing copy; the counts are not reloaded.
		rAdapter.notifyDataSetChanged();
		super.onResume();
	}

	private class JobsAdapter extends RecyclerView.Adapter<JobsAdapter.JobsViewHolder> {

		private List<CustomerWorkflow> modelList;
		LayoutInflater inflater;
		/**
		 * View type for the total card at position 0; all other rows use type 1.
		 */
		private final int STATIC_ROW = 814;

		public JobsAdapter(Context context, List<CustomerWorkflow> data) {
			inflater = LayoutInflater.from(context);
			modelList = new ArrayList<>(data);
			// Placeholder entry for the trailing show-history row
			CustomerWorkflow workflow = new CustomerWorkflow();
			// Placeholder for the trailing history row, making modelList hold n workflows plus
			// one.
			modelList.add(modelList.size(), workflow);
		}

		@Override
		public int getItemViewType(int position) {
			return (position == 0) ? STATIC_ROW : 1;
		}

		@Override
		public JobsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v;
			JobsViewHolder holderView;
			if (viewType == STATIC_ROW) {
				v = inflater.inflate(R.layout.jobs_static_card, parent, false);
				holderView = new JobsViewHolder(v, viewType);
			} else {
				v = inflater.inflate(R.layout.jobs_dynamic_card, parent, false);
				holderView = new JobsViewHolder(v, viewType);
			}
			return holderView;
		}

		@Override
		public void onBindViewHolder(JobsViewHolder holder, int position) {
			// Position 0 is the total card, so workflow rows are offset by one
			if (position == 0) {
				holder.initStaticCard();
			} else {
				// modelList.size() equals n+1, the last position, so this row shows history
				// instead of workflow data.
				if (position == modelList.size()) {
					holder.bindShowHistoryRow();
				} else {
					holder.bindData(modelList.get(position - 1));
				}
			}
		}

		@Override
		public int getItemCount() {
			// One extra slot for the total card on top of the workflows and placeholder.
			return modelList.size() + 1;
		}

		/**
		 * Indexes modelList directly; callers subtract one to skip the total card.
		 */
		public CustomerWorkflow getItemAtPosition(int position) {
			return modelList.get(position);
		}

		class JobsViewHolder extends RecyclerView.ViewHolder {

			TextView jobCount;
			TextView jobText;
			ImageView jobChevron;
			TextView showHistory;

			public JobsViewHolder(View itemView, int viewType) {
				super(itemView);
				jobCount = (TextView) itemView.findViewById(R.id.jobCount);
				jobText = (TextView) itemView.findViewById(R.id.jobText);
				jobChevron = (ImageView) itemView.findViewById(R.id.jobChevron);
				// The static card's holder never uses showHistory, so it is looked up only for
				// dynamic cards.
				if (viewType != STATIC_ROW) {
					jobChevron = (ImageView) itemView.findViewById(R.id.jobChevron);
					showHistory = (TextView) itemView.findViewById(R.id.show_history);
				}
			}

			public void bindData(CustomerWorkflow customerWorkflow) {
				jobCount.setVisibility(View.VISIBLE);
				jobText.setVisibility(View.VISIBLE);
				jobChevron.setVisibility(View.VISIBLE);
				showHistory.setVisibility(View.GONE);
				// The chevron is hidden and shown again only when the logged-in user has the
				// "complaint.cell.create" permission.
				jobChevron.setVisibility(View.GONE);
				if (userService.getLoggedInUser() != null && userService.getLoggedInUser().hasPermission("complaint.cell.create")) {
					jobChevron.setVisibility(View.VISIBLE);
				}
				jobText.setText(customerWorkflow.getWorkflowName());
				String jobcount = String.valueOf(customerWorkflow.getCallCount());
				jobCount.setText(jobcount);
			}

			public void bindShowHistoryRow() {
				jobCount.setVisibility(View.GONE);
				jobText.setVisibility(View.GONE);
				jobChevron.setVisibility(View.GONE);
				showHistory.setVisibility(View.VISIBLE);
			}

			public void initStaticCard() {
				int totalJobCount = 0;
				// Sums call counts over the adapter's copy, the same list shown below the card.
				for (CustomerWorkflow workflow : modelList) {
					totalJobCount = totalJobCount + workflow.getCallCount();
				}
				String companyName;
				String desc;
				companyName = String.valueOf(totalJobCount);
				// Plural unless exactly one, so 0 gives "Total Jobs" and 1 gives "Total Job".
				desc = (totalJobCount != 1) ? "Total Job" + "s" : "Total Job";
				jobCount.setText(companyName);
				jobText.setText(desc);
			}
		}
	}
}
