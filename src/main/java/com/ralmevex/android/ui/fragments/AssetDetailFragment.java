/*
 * Lists the jobs tied to one customer record, taking that record's id from the hosting activity's
 * intent. Each job's customer name, external id and workflow name appear in a RecyclerView. When
 * there are no jobs, the list and its heading are hidden and a no-data message is shown instead.
 * Tapping a row opens ShowDetailsActivity for that job, with its id, external id and workflow name
 * as extras.
 */
package com.ralmevex.android.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nikhilpanju.recyclerviewenhanced.RecyclerTouchListener;
import com.ralmevex.android.domain.model.Complaint;
import com.ralmevex.android.domain.model.Customer;
import com.ralmevex.android.domain.repository.ComplaintRepository;
import com.ralmevex.android.domain.repository.CustomerRepository;
import com.ralmevex.android.ui.activities.ShowDetailsActivity;
import com.ralmevex.android.util.ConvertMetrics;
import com.ralmevex.mobile.R;

import java.util.List;

public class AssetDetailFragment extends Fragment {
    private Context _context;
    private int assetCusomerRowId;
    private TextView noDataText;
    private TextView firstText;
    private ComplaintDetailsAdapter complaintDetailsAdapter;
    private RecyclerView recyclerView;
    private ComplaintRepository complaintRepository = ComplaintRepository.getInstance();
    private CustomerRepository customerRepository = CustomerRepository.getInstance();
    private Customer customer;

    public static AssetDetailFragment newInstance(){
        return new AssetDetailFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        _context = getActivity();
        // Read from the activity's intent, so the activity must be started with this int extra;
        // AssetsFragment puts an asset's customer key under the same name when it opens
        // AssetDetailList.
        assetCusomerRowId = getActivity().getIntent().getExtras().getInt("com.fieldez.asset.customerId");
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.complaint_details_layout, container, false);
        // Applies 16 dp of side padding, converted to pixels for the device density; top and
        // bottom padding stay 0.
        int paddingSides = ConvertMetrics.dpToPx(getContext(), 16);
        view.setPadding(paddingSides, 0, paddingSides, 0);

        return view;
    }

    public void onViewCreated(View view, Bundle state) {
        // These three views must be found before the adapter is built, because its constructor
        // shows or hides them at once.
        firstText = (TextView) view.findViewById(R.id.assetComplaintFirstText);
        firstText.setText("Job Details");
        firstText.setVisibility(View.VISIBLE);
        noDataText = (TextView) view.findViewById(R.id.noDataMessage);
        recyclerView = (RecyclerView) view.findViewById(R.id.complaint_details_recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(AssetDetailFragment.this.getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // The intent id is resolved through getById, and the jobs are then fetched by that
        // record's row id.
        Customer assetCustomer = customerRepository.getById(assetCusomerRowId);

        final List<Complaint> result = complaintRepository.getComplaintDetailsByCustomerId(assetCustomer.getRowId());
        // Built on the same list the click handler reads, so a row's position indexes result
        // directly; this list has no header row.
        complaintDetailsAdapter = new ComplaintDetailsAdapter(AssetDetailFragment.this.getContext(), result);
        recyclerView.setAdapter(complaintDetailsAdapter);
        RecyclerTouchListener rowTouchHelper = new RecyclerTouchListener(AssetDetailFragment.this.getActivity(), recyclerView);
        rowTouchHelper.setClickable(new RecyclerTouchListener.OnRowClickListener() {
            @Override
            public void onRowClicked(final int position) {
                Intent showDetailsIntent = new Intent(AssetDetailFragment.this.getContext(), ShowDetailsActivity.class);
                showDetailsIntent.putExtra("com.fieldez.android.complaintId", result.get(position).getId());
                showDetailsIntent.putExtra("com.fieldez.android.complaintExternalId", result.get(position).getExternalId());
                showDetailsIntent.putExtra("com.fieldez.android.typeOfWorkflow", result.get(position).getWorkflowName());
                AssetDetailFragment.this.startActivity(showDetailsIntent);
            }

            @Override
            public void onIndependentViewClicked(int INDViewId, int position) {

            }
        });
        recyclerView.addOnItemTouchListener(rowTouchHelper);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Wraps a fixed list that nothing here reloads, so the empty-state choice made in the
     * constructor holds for the adapter's life.
     */
    private class ComplaintDetailsAdapter extends RecyclerView.Adapter<ComplaintDetailsViewHolder> {
        Context context;
        List<Complaint> details;

        public ComplaintDetailsAdapter(Context context, List<Complaint> details){
            this.context = context;
            this.details = details;
            // Runs once, here, which is why the fragment's views must already be assigned when the
            // adapter is created.
            invalidateEmptyRow();
        }

        @Override
        public ComplaintDetailsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.complaint_details_row, parent, false);
            return new ComplaintDetailsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ComplaintDetailsViewHolder holder, int position) {
            holder.customer_name.setText(details.get(position).getCustomerName());
            holder.customer_externalId.setText(details.get(position).getExternalId());
            holder.customer_workflow.setText(details.get(position).getWorkflowName());
        }

        @Override
        public int getItemCount() {
            return details.size();
        }

        public Complaint getItemAtPosition(int pos){
            return details.get(pos);
        }

        /**
         * An empty list hides both the list and the Job Details heading and shows the no-data
         * text; a non-empty list does the reverse.
         */
        private void invalidateEmptyRow() {
            if(details.size() == 0){
                noDataText.setVisibility(View.VISIBLE);
                noDataText.setText("No Available Job Details");
                recyclerView.setVisibility(View.GONE);
                firstText.setVisibility(View.GONE);
            } else {
                noDataText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                firstText.setVisibility(View.VISIBLE);
            }
        }
    }

    public class ComplaintDetailsViewHolder extends RecyclerView.ViewHolder {
        TextView customer_name;
        TextView customer_externalId;
        TextView customer_workflow;

        public ComplaintDetailsViewHolder(View itemView) {
            super(itemView);
            customer_name = (TextView) itemView.findViewById(R.id.customer_name);
            customer_externalId = (TextView) itemView.findViewById(R.id.customer_externalId);
            customer_workflow = (TextView) itemView.findViewById(R.id.customer_workflow);
        }
    }
}
