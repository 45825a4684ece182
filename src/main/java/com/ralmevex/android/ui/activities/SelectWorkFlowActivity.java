/*
 * Lists the names of the complaint workflows in every workflow group and opens
 * CreateCustomerActivity when any row is tapped. onCreate builds the full name list once and keeps
 * it in workflowEntities. Each search-text change filters that full list into a new list that is
 * given to the adapter, so deleting characters widens the results again. onResume shows a "no line
 * items" message when the full list is empty. The tapped row is not passed on, so every row opens
 * the same screen with no extras.
 */
package com.ralmevex.android.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nikhilpanju.recyclerviewenhanced.RecyclerTouchListener;
import com.ralmevex.android.domain.model.ComplaintWorkflow;
import com.ralmevex.android.domain.repository.ComplaintWorkflowRepository;
import com.ralmevex.mobile.R;

import java.util.ArrayList;
import java.util.List;

public class SelectWorkFlowActivity extends AbstractActivity implements SearchView.OnQueryTextListener {
    public static final String TAG = "Selectworkflow";
    /**
     * Static repository shared by all instances; it supplies both the group names and the
     * workflows in each group.
     */
    private static ComplaintWorkflowRepository workflowRepository = ComplaintWorkflowRepository.getInstance();
    /**
     * The full, unfiltered name list; row taps, the empty message and every filter pass read it.
     */
    List<String> workflowEntities;
    RecyclerView mSelectedRVWorkflow;
    RecyclerTouchListener onTouchListener;
    SelectWorkFlowAdapter selectWorkFlowAdapter;
    SearchView searchView;
    TextView noDataText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_work_flow);
        addSupportToolbar(SelectWorkFlowActivity.this, "Create Customer", true, false);
        noDataText=(TextView)findViewById(R.id.noDataMessage);
        mSelectedRVWorkflow = (RecyclerView) findViewById(R.id.select_workflow_rv);
        mSelectedRVWorkflow.setLayoutManager(new LinearLayoutManager(this));
        // This must run in onCreate, because onResume reads workflowEntities and would fail if it
        // were still null.
        selectWorkflowList();
        onTouchListener = new RecyclerTouchListener(this,mSelectedRVWorkflow);
        onTouchListener.setClickable(new RecyclerTouchListener.OnRowClickListener() {
            @Override
            public void onRowClicked(int position) {
                // Any tap opens the customer form as long as the full list has entries, whatever
                // row was tapped.
                if(workflowEntities.size() >0) {
                    Intent intent = new Intent(SelectWorkFlowActivity.this, CreateCustomerActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onIndependentViewClicked(int independentViewID, int position) {

            }
        });
        mSelectedRVWorkflow.addOnItemTouchListener(onTouchListener);
    }

    /**
     * For each group name in repository order, it appends the names of that group's workflows and
     * skips groups with no result. With groups G1 (W1, W2) and G2 (none), the list is [W1, W2].
     */
    private void selectWorkflowList() {
        List<String> workflow = workflowRepository.getAllWorkflowGroup();
        workflowEntities = new ArrayList<>();
        for (String workflowEntityName :
                workflow) {
            List<ComplaintWorkflow> workflowByEntityNameExceptExpense = workflowRepository.getAllWorkflowByEntityNameExceptExpense(workflowEntityName);
            if (workflowByEntityNameExceptExpense != null && workflowByEntityNameExceptExpense.size() > 0) {
                for (ComplaintWorkflow item : workflowByEntityNameExceptExpense) {
                    workflowEntities.add(item.getName());
                }
            }
        }
        setAdapter(workflowEntities);
        Log.e(TAG, "--" + workflowEntities);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The message reflects the full list, not the current search result.
        if (workflowEntities.size() > 0) {
            noDataText.setVisibility(View.GONE);
        } else {
            noDataText.setText("no line items");
            noDataText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a new adapter each time and attaches it to the list.
     */
    private void setAdapter(List<String> complaintWorkflows) {
        selectWorkFlowAdapter = new SelectWorkFlowAdapter(this);
        selectWorkFlowAdapter.setData(complaintWorkflows);
        mSelectedRVWorkflow.setAdapter(selectWorkFlowAdapter);
        selectWorkFlowAdapter.notifyDataSetChanged();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the search item and sends its text events to this activity's onQueryTextSubmit
        // and onQueryTextChange.
        getMenuInflater().inflate(R.menu.select_workflow_menu, menu);
        MenuItem searchViewItem1 = menu.findItem(R.id.select_menu_workflow_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchViewItem1);
        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen and still hands the item on to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling; filtering happens on
        // each change instead.
        return false;
    }

    /**
     * Filtering always starts from the full list, so ["Alpha","Beta"] with "al" shows ["Alpha"],
     * and clearing the text shows both again.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        List<String> searchWorkFlowList = filter(workflowEntities, newText);
        selectWorkFlowAdapter.setData(searchWorkFlowList);
        selectWorkFlowAdapter.notifyDataSetChanged();
        return true;
    }

    /**
     * Returns a new list of the items that contain the text, ignoring case, in their original
     * order; empty text keeps every item.
     */
    private List<String> filter(List<String> searchWorkFlowList, String newText) {
        String nt = newText.toLowerCase();
        final List<String> filteredList = new ArrayList<>();
        for (String itm : searchWorkFlowList) {
            if (itm.toLowerCase().contains(nt)) {
                filteredList.add(itm);
            }
        }
        return filteredList;
    }


    /**
     * Holds a list reference set by setData; getItemCount needs setData to have run before the
     * RecyclerView asks for the count.
     */
    class SelectWorkFlowAdapter extends RecyclerView.Adapter<SelectWorkFlowAdapter.SelectedViewHolder> {
        List<String> workflowEntities;
        Context context;

        public SelectWorkFlowAdapter(Context context) {
            this.context = context;
        }

        @Override
        public SelectedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.selectwrkflow_layout, parent, false);
            return new SelectedViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(SelectedViewHolder holder, int position) {
            holder.onBind(holder, position);

        }

        @Override
        public int getItemCount() {
            return workflowEntities.size();
        }

        /**
         * Only swaps the reference; callers call notifyDataSetChanged themselves.
         */
        public void setData(List<String> complaintWorkflows) {
            this.workflowEntities = complaintWorkflows;
        }

        public class SelectedViewHolder extends RecyclerView.ViewHolder {
            TextView tvSelectedWrkflow;

            public SelectedViewHolder(View itemView) {
                super(itemView);
                tvSelectedWrkflow = (TextView) itemView.findViewById(R.id.tv_select_work_flow);

            }

            /**
             * Reads the adapter's own list, the one set by setData, so a filtered list shows its
             * own entries.
             */
            public void onBind(SelectedViewHolder holder, int position) {
                tvSelectedWrkflow.setText(workflowEntities.get(position));
            }
        }
    }
}
