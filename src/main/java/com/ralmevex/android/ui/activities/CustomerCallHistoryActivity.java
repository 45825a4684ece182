/*
 * Shows one customer's job history, fetched from the server, as a tappable list. onCreate reads
 * the customer ids from the launching Intent, shows a progress bar and starts a single Volley GET.
 * The response listener parses the JSON into callList and then builds the list, while the error
 * listener hides the progress bar and shows a message instead. Tapping a row opens
 * CallHistoryDetailActivity with that row's CallHistoryDTO. The inner adapter keeps its own copy
 * of the items and can be brought up to date by diffing against a new list in three ordered
 * passes.
 */
package com.ralmevex.android.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.nikhilpanju.recyclerviewenhanced.RecyclerTouchListener;
import com.ralmevex.android.domain.handler.CallHistoryDTO;
import com.ralmevex.android.domain.repository.ComplaintWorkflowRepository;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.util.Constants;
import com.ralmevex.android.util.JSONUtil;
import com.ralmevex.android.util.Log;
import com.ralmevex.mobile.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerCallHistoryActivity extends AbstractActivity {
    private RecyclerView rView;
    private CallHistoryAdapter adapter;
    /**
     * Stays null until the response listener assigns the parsed result, and createLayout and row
     * clicks read it only after that.
     */
    private List<CallHistoryDTO> callList;
    private int customerRowId;
    private int customer_id;
    private ProgressBar pBar;
    private Spinner workflowSpinner;
    private Spinner activeCallsSpinner;
    private List<String> workflowEntities;
    /**
     * Created in getCallsFromServer and stopped and cleared in onDestroy.
     */
    private RequestQueue requestQueue;

    /**
     * These are static, so every instance of this activity shares the same service and repository;
     * getLoggedInUser supplies the key and token placed in the request URL.
     */
    private static UserService userService = UserServiceImpl
            .getInstance();
    private static ComplaintWorkflowRepository workflowRepository = ComplaintWorkflowRepository
            .getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.customer_call_history);
        addSupportToolbar(this, "Job History", true, false);
        Intent in = getIntent();
        Bundle bun = in.getExtras();
        // getExtras returns null when the Intent carries no extras, so the caller must put both
        // ids under these keys or this line throws.
        customerRowId = bun.getInt("com.fieldez.android.customerRowId");
        customer_id = bun.getInt("com.fieldez.android.customer_id");
        pBar = (ProgressBar) findViewById(R.id.dataLoadSpinner);
        // Stays visible until one of the two listeners hides it.
        pBar.setVisibility(View.VISIBLE);
        // Returns at once; the list is built later, when Volley delivers the response on the main
        // thread.
        getCallsFromServer();
    }

    @Override
    protected void onDestroy() {
        // The null check covers the case where getCallsFromServer threw before creating the queue.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow closes this screen, and the superclass still sees the event.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs only from the response listener, after callList has been assigned.
     */
    private void createLayout() {
        rView = (RecyclerView) findViewById(R.id.callListRecyclerView);

        // A list of size 0 takes the else branch, so the RecyclerView gets no adapter and only the
        // message shows.
        if (callList.size() > 0) {
            adapter = new CallHistoryAdapter(this, callList);
            rView.setAdapter(adapter);
            rView.setLayoutManager(new LinearLayoutManager(this));
            // Turns touches on the RecyclerView into row-click callbacks that carry the adapter
            // position.
            RecyclerTouchListener rowTouchHelper = new RecyclerTouchListener(this, rView);
            rowTouchHelper.setClickable(new RecyclerTouchListener.OnRowClickListener() {

                @Override
                public void onIndependentViewClicked(int independentViewID,
                                                     int position) {
                }

                @Override
                public void onRowClicked(int position) {
                    // Reads callList rather than the adapter; both hold the same items in the same
                    // order, because the adapter copies callList and nothing here reorders either
                    // one.
                    CallHistoryDTO cDetail = callList.get(position);
                    Intent callHistoryDetailActivity = new Intent(CustomerCallHistoryActivity.this,
                            CallHistoryDetailActivity.class);
                    // putExtra only accepts an object that is Serializable or Parcelable, so
                    // CallHistoryDTO must be one of these.
                    callHistoryDetailActivity.putExtra(
                            "com.fieldez.android.callhistoryDTO.obj", cDetail);
                    CustomerCallHistoryActivity.this
                            .startActivity(callHistoryDetailActivity);
                }

            });
            rView.addOnItemTouchListener(rowTouchHelper);

        } else {
            ((TextView) findViewById(R.id.noDataMessage))
                    .setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.noDataMessage))
                    .setText("No Calls Found");
        }
    }

    /**
     * Builds the URL from the base URL, the customer id and the login credentials; for customer_id
     * 42 the path ends "api/customer/42/history?apiKey=…&apiToken=…".
     */
    private void getCallsFromServer() {
        try {
            // The JSONObject constructor declares JSONException, which is why the whole method
            // sits in a try; this fixed literal is valid JSON.
            JSONObject jsonObject = new JSONObject(
                    "{\"type\":\"json\"}");
            String url = Constants.getServerBaseURL()
                    + "api/customer/"
                    + customer_id
                    + "/history?apiKey=" + userService.getLoggedInUser().getExternalId()
                    + "&apiToken=" + userService.getLoggedInUser().getServerPassword();
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.GET, url, jsonObject,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("", "Response" + response.toString());
                            try {
                                // If parsing throws, the catch shows the no-data message instead
                                // of a list.
                                callList = (List<CallHistoryDTO>) JSONUtil.parseCallHistory(response);
                                pBar.setVisibility(View.GONE);
                                // The progress bar is hidden first, so it is already gone when
                                // either the list or the empty message appears.
                                createLayout();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ((TextView) findViewById(R.id.noDataMessage))
                                        .setVisibility(View.VISIBLE);
                                ((TextView) findViewById(R.id.noDataMessage))
                                        .setText("No Calls Found");
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Every Volley failure lands here, whether a timeout, no network or an HTTP
                    // error status, and each shows the same text.
                    pBar.setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.noDataMessage))
                            .setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.noDataMessage))
                            .setText("No Internet Connection");
                }
            }) {
                @Override
                public Map<String, String> getHeaders()
                        throws AuthFailureError {
                    // Replaces Volley's default headers with this single header.
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json");
                    return headers;
                }
            };
            // Adding request to request queue
            requestQueue = Volley.newRequestQueue(getApplicationContext());
            requestQueue.add(jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps its own copy of the items and uses one row layout; animateTo and changeAdapterData are
     * the two ways to replace its contents.
     */
    public class CallHistoryAdapter extends
            RecyclerView.Adapter<CallHistoryAdapter.CallHistoryViewHolder> {

        private static final int EXTRA_ROW = 1243;
        LayoutInflater inflater;
        List<CallHistoryDTO> modelList;

        public CallHistoryAdapter(Context context,
                                  List<CallHistoryDTO> modelData) {
            inflater = LayoutInflater.from(context);
            // Because this is a copy, later changes to callList do not reach the adapter.
            modelList = new ArrayList<CallHistoryDTO>(modelData);
            invalidateEmptyRow();
        }

        @Override
        public int getItemViewType(int position) {
            // Every row reports the same type, so onCreateViewHolder can ignore viewType.
            return 1;
        }

        @Override
        public CallHistoryViewHolder onCreateViewHolder(ViewGroup parent,
                                                        int viewType) {
            View view = inflater.inflate(R.layout.customer_call_history_row, null);
            CallHistoryViewHolder holder = new CallHistoryViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(CallHistoryViewHolder holder, int position) {
            holder.bindData(modelList.get(position));
        }

        @Override
        public int getItemCount() {
            return modelList.size();
        }

        /**
         * The order of the passes matters. Example: current [A,B,C], new [C,A]. Removal drops B,
         * giving [A,C]. Addition finds nothing new. The move pass at toPosition 1 finds A at index
         * 0 and moves it, giving [C,A], and at index 0 C already matches.
         */
        public void animateTo(List<CallHistoryDTO> models) {
            applyAndAnimateRemovals(models);
            applyAndAnimateAdditions(models);
            applyAndAnimateMovedItems(models);
        }

        private void applyAndAnimateRemovals(List<CallHistoryDTO> newModels) {
            // Walks backwards so that removing index i does not shift the lower indices still to
            // be visited.
            for (int i = modelList.size() - 1; i >= 0; i--) {
                final CallHistoryDTO model = modelList.get(i);
                if (!newModels.contains(model)) {
                    removeItem(i);
                }
            }
        }

        private void applyAndAnimateAdditions(List<CallHistoryDTO> newModels) {
            // contains relies on CallHistoryDTO.equals, so a model already present is not inserted
            // a second time.
            for (int i = 0, count = newModels.size(); i < count; i++) {
                final CallHistoryDTO model = newModels.get(i);
                if (!modelList.contains(model)) {
                    addItem(i, model);
                }
            }
        }

        private void applyAndAnimateMovedItems(List<CallHistoryDTO> newModels) {
            for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
                final CallHistoryDTO model = newModels.get(toPosition);
                final int fromPosition = modelList.indexOf(model);
                if (fromPosition >= 0 && fromPosition != toPosition) {
                    moveItem(fromPosition, toPosition);
                }
            }
        }

        public void removeItem(int position) {
            final CallHistoryDTO model = modelList.remove(position);
            notifyItemRemoved(position);
        }

        public void addItem(int position, CallHistoryDTO model) {
            try {
                // An index past the list end throws here before the notify call, so the catch
                // leaves both the list and the view unchanged.
                modelList.add(position, model);
                notifyItemInserted(position);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        public void moveItem(int fromPosition, int toPosition) {

            try {
                // Removing and then inserting shifts the items between the two positions by one,
                // which is what notifyItemMoved tells the RecyclerView.
                final CallHistoryDTO model = modelList.remove(fromPosition);
                modelList.add(toPosition, model);
                notifyItemMoved(fromPosition, toPosition);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        public CallHistoryDTO getItemAtPosition(int position) {
            return modelList.get(position);
        }

        /**
         * Replaces every item and redraws the whole list, with no per-item animation.
         */
        public void changeAdapterData(List<CallHistoryDTO> myList) {
            modelList.clear();
            modelList.addAll(myList);
            notifyDataSetChanged();
            invalidateEmptyRow();
        }

        public void invalidateEmptyRow() {
        }

        /**
         * Looks up the five row TextViews once per inflated row, so binding only sets their text.
         */
        class CallHistoryViewHolder extends RecyclerView.ViewHolder {
            TextView tvCallNo;
            TextView tvStatus;
            TextView tvName;
            TextView tvCreatedTime;
            TextView tvWorkflow;

            public CallHistoryViewHolder(View callDetail) {
                super(callDetail);


                tvCallNo = (TextView) callDetail
                        .findViewById(R.id.textview01);

                tvStatus = (TextView) callDetail
                        .findViewById(R.id.textview02);

                tvName = (TextView) callDetail
                        .findViewById(R.id.textview03);
                tvCreatedTime = (TextView) callDetail
                        .findViewById(R.id.textview04);

                tvWorkflow = (TextView) callDetail
                        .findViewById(R.id.textview05);
            }

            /**
             * Fills the row's five text views from the DTO; the engineer goes into tvName and the
             * last activity time goes into tvCreatedTime.
             */
            public void bindData(CallHistoryDTO cDTO) {
                String status = cDTO.getStatus();
                String assignedTo = cDTO.getEngineer();
                String cNo = cDTO.getCallNo();
                String createdDate = cDTO.getLastActivityTime();
                String wfName = cDTO.getWorkflow();

                tvName.setText(assignedTo);

                tvStatus.setText(status);
                tvCallNo.setText(cNo);
                tvCreatedTime.setText(createdDate);
                tvWorkflow.setText(wfName);
            }
        }
    }

}
