/*
 * Shows the details of one call or complaint in tabs, loaded from the server by two chained
 * requests. onCreate takes the call record passed in the intent, shows a spinner and fetches the
 * complaint details; only after they parse does it fetch the attachments, count them per activity
 * id, and build the tab pager, so tabs are never built without complaint data. The pager has four
 * tabs when the workflow allows line items and three otherwise, each a CallHistoryDetailFragment
 * chosen by an index. Both requests share one Volley queue that is cancelled and stopped when the
 * activity is destroyed.
 */
package com.ralmevex.android.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.ralmevex.android.domain.dto.ComplaintDTOs.AttachmentDTO;
import com.ralmevex.android.domain.dto.ComplaintDTOs.ComplaintDetailsDTO;
import com.ralmevex.android.domain.handler.CallHistoryDTO;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.ui.fragments.CallHistoryDetailFragment;
import com.ralmevex.android.util.CommonUtil;
import com.ralmevex.android.util.Constants;
import com.ralmevex.android.util.JSONUtil;
import com.ralmevex.android.util.LabelUtil;
import com.ralmevex.android.util.Log;
import com.ralmevex.mobile.R;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallHistoryDetailActivity extends AbstractActivity {

    private ViewPager mViewPager;
    private TabLayout tLayout;
    private ProgressBar pBar;
    private CoordinatorLayout cLayout;
    private Context mContext;
    /**
     * Serialized record supplied by the launching screen; only its id is used here.
     */
    private CallHistoryDTO callObj;
    private String complainId;
    private ComplaintDetailsDTO complaintData;
    private Collection<AttachmentDTO> attachmentDTO;
    /**
     * Number of attachments per activity id, filled from the attachments response and passed to
     * every tab fragment.
     */
    private Map<Integer, Integer> attachmentCount = new HashMap<Integer, Integer>();
    private static UserService userService = UserServiceImpl.getInstance();
    private DetailsViewPagerAdapter mAdapter;
    private RequestQueue mRequestQueue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_history_detail);

        mContext = getApplicationContext();
        // The extra must be present, since callObj is dereferenced on the next line.
        callObj = (CallHistoryDTO)getIntent().getSerializableExtra("com.fieldez.android.callhistoryDTO.obj");
        complainId = callObj.getId();

        addSupportToolbar(this, "Details", true, false);
        cLayout = (CoordinatorLayout)findViewById(R.id.coordinatorLayout);
        tLayout = (TabLayout)findViewById(R.id.tabLayout);
        tLayout.setSelectedTabIndicatorColor(-1);
        pBar = (ProgressBar)findViewById(R.id.dataLoadSpinner);
        pBar.setVisibility(View.VISIBLE);
        // One queue per activity instance, built on the application context; onDestroy cancels and
        // stops it.
        mRequestQueue = Volley.newRequestQueue(mContext);
        getDataFromServer();
    }

    private void getDataFromServer() {

        // Without a connection no request is sent; the spinner is hidden and a message shown
        // instead, and no tabs are built.
        if(CommonUtil.checkInternetConnection()){
            try {
                JSONObject jsonRequest = new JSONObject("{\"type\":\"json\"}");
                // The complaint id goes in the path, and the logged-in user's external id and
                // server password go in the query string.
                String requestURL = Constants.getServerBaseURL() + "api/complaint/view/" + complainId + "?apiKey=" + userService.getLoggedInUser().getExternalId() + "&apiToken=" + userService.getLoggedInUser().getServerPassword();
                mRequestQueue.add(new JsonObjectRequest (Request.Method.GET, requestURL, jsonRequest,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                Log.e("", "Response" + response.toString());
                                try {
                                    // The details sit under the "ComplaintDetailsDTO" key; a
                                    // missing key or parse error ends the chain here with "Try
                                    // again!" and no tabs are built.
                                    JSONObject complainObject = response.getJSONObject("ComplaintDetailsDTO");
                                    complaintData = JSONUtil.parseComplaintData(complainObject);
                                    // The attachments request starts only once complaintData is
                                    // set, because the tab titles and fragments read it.
                                    getAttachmentsFromServer();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    pBar.setVisibility(View.GONE);
                                    ((TextView)findViewById(R.id.noDataMessage)).setVisibility(View.VISIBLE);
                                    ((TextView)findViewById(R.id.noDataMessage)).setText("Try again!");
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Every Volley failure, not only a lost connection, is reported with this
                        // same message, and no tabs are built.
                        pBar.setVisibility(View.GONE);
                        ((TextView)findViewById(R.id.noDataMessage)).setVisibility(View.VISIBLE);
                        ((TextView)findViewById(R.id.noDataMessage)).setText("No Internet Connection");
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<String, String>();
                        headers.put("Content-Type", "application/json");
                        return headers;
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            ((TextView)findViewById(R.id.noDataMessage)).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.noDataMessage)).setText("No Internet Connection");
            pBar.setVisibility(View.GONE);
        }

    }

    private void getAttachmentsFromServer(){

        try {
            JSONObject jsonRequest = new JSONObject("{\"type\":\"json\"}");
            RequestQueue requestQueue;
            requestQueue = mRequestQueue;
            String requestURL = Constants.getServerBaseURL() + "api/complaint/" + complainId + "/attachments" + "?apiKey=" + userService.getLoggedInUser().getExternalId() + "&apiToken=" + userService.getLoggedInUser().getServerPassword();
            requestQueue.add(new JsonObjectRequest(Request.Method.GET, requestURL, jsonRequest, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The spinner is hidden on every outcome of this request, because the
                            // tabs are shown even without attachments.
                            pBar.setVisibility(View.GONE);
                            Log.e("", "Attachment: " + response.toString());
                            if (response != null) {
                                try {
                                    // Attachments arrive as a JSON array under the "ArrayList"
                                    // key.
                                    JSONArray array = response.getJSONArray("ArrayList");
                                    attachmentDTO = JSONUtil.parseAttachments(array);

                                    if (attachmentDTO != null && attachmentDTO.size() > 0) {

                                        // Counts attachments per activity id; e.g. two attachments
                                        // with activity id 7 and one with 9 give {7=2, 9=1}.
                                        // Counts add to whatever the map already holds.
                                        for (AttachmentDTO dto : attachmentDTO) {
                                            int count = 0;
                                            if (attachmentCount.containsKey(dto.getActivityId())) {
                                                count = attachmentCount.get(dto.getActivityId());
                                            }
                                            count++;
                                            attachmentCount.put(dto.getActivityId(), count);

                                        }

                                    }

                                    // Tabs are built whether the attachments parsed, failed to
                                    // parse, or the request failed, so the complaint details still
                                    // appear.
                                    setFragmentLayout();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    setFragmentLayout();
                                }

                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            pBar.setVisibility(View.GONE);
                            setFragmentLayout();
                        }
                    }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json");
                    return headers;
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the pager and links it to the tab bar; it runs only from the attachments callbacks,
     * which start only after complaintData is set.
     */
    private void setFragmentLayout() {
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        if(LabelUtil.getWorkflow().isCreateLineItem()){
            mAdapter = new DetailsViewPagerAdapter(this.getSupportFragmentManager(),true);
            // With four pages and a limit of three, or three pages and a limit of two, every page
            // on either side of the current one is kept, so from page 0 all tabs stay loaded.
            mViewPager.setOffscreenPageLimit(3);
        }else{
            mAdapter = new DetailsViewPagerAdapter(this.getSupportFragmentManager(),false);
            mViewPager.setOffscreenPageLimit(2);
        }

        mViewPager.setAdapter(mAdapter);
        tLayout.setupWithViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tLayout));
        mViewPager.setCurrentItem(0);
    }

    /**
     * Maps pager positions to fragment indices: with line items, positions 0 to 3 map straight to
     * indices 0 to 3. Without them, positions 0, 1 and 2 map to indices 0, 2 and 3, skipping index
     * 1, the line items. Only index 3 receives the attachment list.
     */
    private class DetailsViewPagerAdapter extends FragmentPagerAdapter {

        String frag1Tag;
        String frag2Tag;
        String frag3Tag;
        String frag4Tag;
        boolean showLineItem = false;

        public DetailsViewPagerAdapter(FragmentManager fm, boolean isLineItem) {
            super(fm);
            showLineItem = isLineItem;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            if(showLineItem){
                switch (position) {
                    case 0:
                        fragment = CallHistoryDetailFragment.newInstance(0, complaintData, null, attachmentCount);
                        break;
                    case 1:
                        fragment = CallHistoryDetailFragment.newInstance(1, complaintData, null, attachmentCount);
                        break;
                    case 2:
                        fragment = CallHistoryDetailFragment.newInstance(2, complaintData, null, attachmentCount);
                        break;
                    case 3:
                        // Cast from the Collection returned by parseAttachments; the field stays
                        // null if the attachments request failed before it was set.
                        fragment = CallHistoryDetailFragment.newInstance(3, complaintData, (List<AttachmentDTO>)attachmentDTO, attachmentCount);
                        break;
                }

            }else{
                switch (position) {
                    case 0:
                        fragment = CallHistoryDetailFragment.newInstance(0, complaintData, null, attachmentCount);
                        break;
                    case 1:
                        fragment = CallHistoryDetailFragment.newInstance(2, complaintData, null, attachmentCount);
                        break;
                    case 2:
                        fragment = CallHistoryDetailFragment.newInstance(3, complaintData, (List<AttachmentDTO>)attachmentDTO, attachmentCount);
                        break;
                }
            }

            return fragment;
        }

        @Override
        public int getCount() {

            return showLineItem ? 4 : 3 ;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // The superclass creates or reuses the fragment; its tag is stored in the field for
            // its fragment index, so without line items position 1 fills frag3Tag.
            Fragment fragment =  (Fragment) super.instantiateItem(container, position);
            if(showLineItem){
                switch (position) {
                    case 0:
                        frag1Tag = fragment.getTag();
                        break;
                    case 1:
                        frag2Tag = fragment.getTag();
                        break;
                    case 2:
                        frag3Tag = fragment.getTag();
                        break;
                    case 3:
                        frag4Tag = fragment.getTag();
                        break;
                }

            }else{
                switch (position) {
                    case 0:
                        frag1Tag = fragment.getTag();
                        break;
                    case 1:
                        frag3Tag = fragment.getTag();
                        break;
                    case 2:
                        frag4Tag = fragment.getTag();
                        break;
                }
            }

            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = null;

            if(showLineItem){
                switch (position) {
                    case 0:
                        title = complaintData.getTicket().getLabel().getCallLabel() != null ? complaintData.getTicket().getLabel().getCallLabel() : "Call Detail";
                        break;
                    case 1:
                        title = complaintData.getTicket().getLabel().getLineItemLabel() != null ? complaintData.getTicket().getLabel().getLineItemLabel() : "Line Items";
                        break;
                    case 2:
                        title =  complaintData.getTicket().getLabel().getCallLabel() != null ? complaintData.getTicket().getLabel().getCallLabel() + " History" : "Call History";
                        break;
                    case 3:
                        title = "Attachments";
                        break;
                }

            }else{
                switch (position) {
                    case 0:
                        title = complaintData.getTicket().getLabel().getCallLabel() != null ? complaintData.getTicket().getLabel().getCallLabel() : "Call Detail";
                        break;
                    case 1:
                        title = complaintData.getTicket().getLabel().getCallLabel() != null ? complaintData.getTicket().getLabel().getCallLabel() + " History" : "Call History";
                        break;
                    case 2:
                        title = "Attachments";
                        break;
                }
            }

            return title;
        }

    }

    @Override
    protected void onDestroy() {
        // Cancelling every request stops pending responses from reaching listeners that touch this
        // activity's views after it is gone; stop then halts the queue's dispatch threads.
        mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
        mRequestQueue.stop();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
