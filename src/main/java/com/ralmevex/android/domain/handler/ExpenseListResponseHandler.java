/*
 * Imports expenses from a server list into local complaints of the EXPENSE workflow. onResponse
 * moves the work onto a dedicated HandlerThread by posting message 1. For each entry of the
 * reply's ArrayList array, it finds the local complaint by server id and either creates one or
 * refreshes it when the server version is newer. setComplaintForExpense copies the JSON fields,
 * saves the complaint and queues a request for the expense's details, which ExpenseResponseHandler
 * answers. The logged-in user, read when the handler is built, supplies the API credentials.
 */
package com.ralmevex.android.domain.handler;

import android.os.Handler;
import android.os.HandlerThread;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralmevex.android.domain.model.Complaint;
import com.ralmevex.android.domain.model.ComplaintWorkflow;
import com.ralmevex.android.domain.model.HandlerContext;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.repository.ComplaintRepository;
import com.ralmevex.android.domain.repository.ComplaintWorkflowRepository;
import com.ralmevex.android.domain.repository.UserRepository;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.http.VolleyQueue;
import com.ralmevex.android.util.Constants;
import com.ralmevex.android.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExpenseListResponseHandler implements Response.ErrorListener, Response.Listener<JSONObject>, ResponseHandler {

    private static ComplaintRepository complaintRepository = ComplaintRepository.getInstance();
    private static UserService userService = UserServiceImpl.getInstance();
    private static UserRepository userRepository = UserRepository.getInstance();
    private static ComplaintWorkflowRepository cwr = ComplaintWorkflowRepository.getInstance();
    /**
     * Set on the background thread from the EXPENSE workflow and passed to every
     * setComplaintForExpense call for that response.
     */
    private ComplaintWorkflow cw;

    /**
     * Read once when the handler is created; the detail URLs send its external id and server
     * password, encoded, as apiKey and apiToken.
     */
    User user = userService.getLoggedInUser();

    /**
     * A HandlerThread can be started only once, so each instance handles a single response.
     */
    final HandlerThread handlerThread = new HandlerThread("expenseListResponseHandler");

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        System.out.print("volley Error" + volleyError);
        System.out.print("volley Error" + volleyError);
    }

    @Override
    public void onResponse(final JSONObject response) {

        // getLooper needs the running thread, so start must come first.
        handlerThread.start();
        new Handler(handlerThread.getLooper()) {
            public void handleMessage(android.os.Message msg) {
                if (msg.what == 1) {
                    if (response != null) {
                        try {
                            String managerName = "";
                            // One lookup per response; every entry gets the same workflow name and
                            // id.
                            cw = cwr.getByAccType("EXPENSE");
                            JSONObject jsnobject = response;
                            // A reply without ArrayList throws JSONException, and the catch below
                            // skips the whole response.
                            JSONArray arr = jsnobject.getJSONArray("ArrayList");

                            Complaint complaint = null;
                            ArrayList<Complaint> resultList = new ArrayList<>();

                            for (int i = 0; i < arr.length(); i++) {

                                JSONObject jsnobject1 = arr.getJSONObject(i);
                                String key = null;
                                Iterator<String> itr = jsnobject1.keys();
                                while (itr.hasNext()) {
                                    key = itr.next();
                                    System.out.println(key);

                                }

                                // An entry without a manager object throws here, which ends the
                                // loop and drops that entry and all after it.
                                JSONObject managerInfo = jsnobject1.getJSONObject("manager");
                                if (managerInfo.has("name")) {
                                    managerName = managerInfo.getString("name");
                                }

                                complaint = null;
                                // An entry without id gets 0, which skips the lookup, so the entry
                                // is imported as a new expense.
                                int cmObj = jsnobject1.has("id") ? jsnobject1.getInt("id") : 0;
                                if (cmObj != 0) {
                                    complaint = complaintRepository.getByServerId(cmObj);
                                    // Names of two characters or fewer are not applied; the name
                                    // set here is saved only if setComplaintForExpense runs, and
                                    // that method sets it again from the entry.
                                    if (complaint != null && managerName != null && managerName.length() > 2) {
                                        complaint.setManagerName(managerName);
                                    }
                                }

                                if (complaint == null) {
                                    Complaint newComplaint = new Complaint();
                                    setComplaintForExpense(newComplaint, jsnobject1, cw);
                                } else {
                                    if (complaint != null) {
                                        final int serverVersion = jsnobject1.has("version") ? jsnobject1.getInt("version") : 0;
                                        // Only a strictly newer version is applied, and a missing
                                        // version counts as 0; e.g. local version 3 with server 4
                                        // refreshes the expense and queues a detail request, while
                                        // server 3 leaves it untouched.
                                        if (serverVersion > complaint.getVersion()) {
                                            setComplaintForExpense(complaint, jsnobject1, cw);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                    // Quitting ends the thread after this one message, also after an exception or
                    // a null response.
                    handlerThread.getLooper().quit();
                }
            }

            ;
        }.sendEmptyMessage(1);
    }

    @Override
    public void processResponse(String response, HandlerContext requestContext) {

    }

    /**
     * Copies one server entry onto complaint, saves it and queues its detail request; any
     * exception is caught and logged here, so a failed entry stops only its own import and the
     * caller's loop goes on.
     */
    public void setComplaintForExpense(Complaint complaint, JSONObject jsnobject, ComplaintWorkflow cw) {
        try {

            // attribute1 and attribute2 hold the manager and engineer ids, attribute6 the total
            // and attribute4 the out-of-policy value; each is stored as text and is empty when the
            // key is absent.
            complaint.setAttribute1(jsnobject.has("managerId") ? jsnobject.getString("managerId") : "");
            complaint.setAttribute2(jsnobject.has("engineerId") ? jsnobject.getString("engineerId") : "");
            complaint.setStatus(jsnobject.has("status") ? jsnobject.getString("status") : "");
            complaint.setAttribute6(jsnobject.has("totalAmount") ? jsnobject.getString("totalAmount") : "");
            complaint.setExternalId(jsnobject.has("expenseExternalId") ? jsnobject.getString("expenseExternalId") : "");
            complaint.setStatus(jsnobject.has("status") ? jsnobject.getString("status") : "");

            complaint.setRemarks(jsnobject.has("remarks") ? jsnobject.getString("remarks") : "");
            complaint.setWorkflowName(cw.getName());
            complaint.setWorkflowId(cw.getId());
            // The expense date becomes both appointment time and client create time; without
            // expenseDate, an empty string is passed to DateUtil.
            Date timeStamp = DateUtil.datesToStringExpense(jsnobject.has("expenseDate") ? jsnobject.getString("expenseDate") : "");
            complaint.setAppointmentTime(timeStamp);
            complaint.setClientCreateTime(timeStamp);

            complaint.setServerId(jsnobject.has("id") ? jsnobject.getInt("id") : 0);
            complaint.setVersion(jsnobject.has("version") ? jsnobject.getInt("version") : 0);
            // Unlike the fields above, engineerId is required: a missing or non-numeric value
            // throws before the save, so the entry is not stored. The customer name field holds
            // the engineer's name.
            complaint.setCustomerName(userRepository.getNameById(Integer.parseInt(jsnobject.getString("engineerId"))).toString());
            complaint.setAttribute4(jsnobject.has("outOfPolicy") ? jsnobject.getString("outOfPolicy") : "");

            JSONObject managerInfo = jsnobject.getJSONObject("manager");
            complaint.setManagerName(managerInfo.has("name") ? managerInfo.getString("name") : "");

            complaintRepository.saveOrUpdate(complaint);

            complaintRepository.getComplaintByExternalId(complaint.getExternalId());

            // Request the full expense details from the server
            String url = Constants.getUrlToGetExpenseById() + complaint.getServerId() + "?apiKey=" + Constants.getEncoded(user.getExternalId()) + "&apiToken=" + Constants.getEncoded(user.getServerPassword());
            // Separate ExpenseResponseHandler instances serve success and error; the server id set
            // above ends the URL path, so an entry without id requests id 0.
            JsonObjectRequest jsonResponse = new JsonObjectRequest(Request.Method.GET, url, new ExpenseResponseHandler(), new ExpenseResponseHandler());
            VolleyQueue.getInstance().addToRequestQueue(jsonResponse, url);

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
