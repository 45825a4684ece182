/*
 * Moves invoice data between local repositories and the remote server. The lookup methods return
 * the first stored row whose server id or payment id matches the argument. The network methods
 * build request URLs from the logged-in user's encoded external id and server password, then queue
 * Volley or Retrofit requests. Each network method first needs a session, a logged-in state and a
 * stored user, and otherwise returns without doing anything. Most replies go to separate handler
 * objects, sendToCustomer only logs through an inline callback, and savePaymentToServer parses its
 * reply on a background looper to mark the local payment as synced.
 */
package com.ralmevex.android.InvoiceAPI;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import okhttp3.ResponseBody;

import com.android.volley.toolbox.JsonObjectRequest;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.ralmevex.android.SessionManager;
import com.ralmevex.android.domain.model.Invoice;
import com.ralmevex.android.domain.model.InvoiceComplaint;
import com.ralmevex.android.domain.model.InvoiceItem;
import com.ralmevex.android.domain.model.InvoicePayment;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.service.InvoiceClientService;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.http.VolleyQueue;
import com.ralmevex.android.util.Constants;
import com.ralmevex.android.util.Log;
import com.ralmevex.mobile.ApplicationContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class InvoiceServiceImpl implements InvoiceService {
    private static final String TAG = "InvoiceServiceImpl";
    /**
     * Set on the first getInstance call and returned on every later call.
     */
    private static InvoiceServiceImpl instance;
    /**
     * Built from the application context, and checked for logged-in state before any network
     * method reads the user.
     */
    private SessionManager session = new SessionManager(ApplicationContext.getContext());
    /**
     * These repository singletons are shared by all instances: the lookups query them by field
     * value, and the payment callback writes through invoicePaymentRepository.
     */
    private static UserService userService = UserServiceImpl.getInstance();
    private static InvoiceRepository invoiceRepository = InvoiceRepository.getInstance();
    private static InvoiceItemRepository invoiceItemRepository = InvoiceItemRepository.getInstance();
    private static InvoicePaymentRepository invoicePaymentRepository = InvoicePaymentRepository.getInstance();
    private static InvoiceComplaintRepository invoiceComplaintRepository = InvoiceComplaintRepository.getInstance();

    /**
     * Creates the instance on first use and returns that same object afterwards, so the session
     * field is built once.
     */
    public static InvoiceServiceImpl getInstance() {
        if (instance == null) {
            instance = new InvoiceServiceImpl();
        }
        return instance;
    }

    /**
     * To fetch/Get Invoice details from Local Storage for a specific Invoice ID.
     *
     * @param invoice - Invoice ID
     * @return - Invoice entity, or null if none is stored.
     */
    @Override
    public Invoice getServiceById(int invoice) {
        // Matches rows whose serverId equals the argument. If several match, only the first in the
        // repository's returned order is used, and a null or empty result gives null.
        Map<String, Object> params = new HashMap<>();
        params.put("serverId", invoice);
        List<Invoice> invoiceList = invoiceRepository.getByFieldValues(params);
        Invoice invoiceDetails = null;
        if (invoiceList != null && invoiceList.size() > 0) {
            invoiceDetails = invoiceList.get(0);
        }
        return invoiceDetails;
    }


    /**
     * To Get the list of Invoices created on the server.
     */
    @Override
    public void getInvoiceList() {
        // Returns silently unless a session exists, the user is logged in and a user record is
        // found.
        if (session != null) {
            if (session != null && session.isLoggedIn()) {
                User u = userService.getLoggedInUser();
                if (u != null) {
                    // Credentials go in the query string, with the external id as apiKey and the
                    // server password as apiToken, each passed through Constants.getEncoded, e.g.
                    // base + "?apiKey=<id>&apiToken=<pw>".
                    String url = Constants.getUrlToListOfInvoice() + "?apiKey="
                            + Constants.getEncoded(u.getExternalId())
                            + "&apiToken="
                            + Constants.getEncoded(u.getServerPassword());
                    Log.e("Invoice-URL", "getInvoiceList: URL: " + Constants.getUrlToListOfInvoice());
                    // method 0 = GET
                    JsonObjectRequest httpRequest = new JsonObjectRequest(0, url, new InvoiceResponceHandler(), new InvoiceResponceHandler());
                    // The request is tagged with the bare list URL rather than the credentialed
                    // one. A second, separate InvoiceResponceHandler instance receives errors.
                    VolleyQueue.getInstance().addToRequestQueue(httpRequest, Constants.getUrlToListOfInvoice());
                }
            }
        }
    }

    /**
     * To fetch a specific Invoice from server
     *
     * @param invoiceId -  server invoiceId
     */
    @Override
    public void getInvoiceDetail(int invoiceId) {
        if (session != null) {
            if (session != null && session.isLoggedIn()) {
                User u = userService.getLoggedInUser();
                if (u != null) {
                    // The numeric id is appended straight after the base URL, e.g. id 42 gives
                    // base + "42?apiKey=...", so the base must supply any path separator.
                    String url = Constants.getUrlToInvoiceDetail() + String.valueOf(invoiceId) + "?apiKey="
                            + Constants.getEncoded(u.getExternalId())
                            + "&apiToken="
                            + Constants.getEncoded(u.getServerPassword());
                    Log.e("InvoiceDetail-URL", "getInvoiceList: URL: " + Constants.getUrlToInvoiceDetail() + String.valueOf(invoiceId));
                    // method 0 = GET
                    JsonObjectRequest httpRequest = new JsonObjectRequest(0, url, new InvoiceDetailResponseHandler(), new InvoiceDetailResponseHandler());
                    // The tag is the base detail URL without the id, so every detail request
                    // shares one tag, as do Update requests from saveToServer.
                    VolleyQueue.getInstance().addToRequestQueue(httpRequest, Constants.getUrlToInvoiceDetail());
                }
            }
        }
    }


    /**
     * WebService call to Send Invoice to its Customer
     *
     * @param invoiceId -  server invoiceId
     */
    @Override
    public void sendToCustomer(int invoiceId) {
        if (session != null) {
            if (session != null && session.isLoggedIn()) {
                final User u = userService.getLoggedInUser();
                // Without a stored user, nothing is built or sent.
                if (u == null) return;

                // Each call builds a new Retrofit client, with the send-to-customer endpoint as
                // base URL and Gson for conversion. The id and encoded credentials are passed as
                // call arguments, not appended to a query string.
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(Constants.sendInvoiceToCustomers())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
                InvoiceClientService client = retrofit.create(InvoiceClientService.class);
                Log.e("InvoiceServiceImpl", "--url--" + Constants.sendInvoiceToCustomers() + "--id--" + invoiceId);
                Call<ResponseBody> call = client.sendInvoiceToCustomer(invoiceId, Constants.getEncoded(u.getExternalId()), Constants.getEncoded(u.getServerPassword()));
                // enqueue runs the call asynchronously. The callback only logs, so the caller gets
                // no success or failure signal.
                call.enqueue(new retrofit2.Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // isSuccessful means an HTTP 2xx status. Other statuses still reach
                        // onResponse but are not logged.
                        if (response.isSuccessful()) {
                            Log.e("InvoiceServiceImpl", "sendToCustonSucess--" + response.message());
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Reached for network or conversion failures, not for HTTP error statuses.
                        Log.e("InvoiceServiceImpl", "sendToCustonFailResp--" + t.getMessage());
                    }
                });

            }
        }
    }

    /**
     * To save/update an invoice on the server
     *
     * @param invoice -  Invoice entity
     * @param mode    -  Action mode.(can be either Create or Update)
     */
    @Override
    public void saveToServer(Invoice invoice, String mode) {
        if (session != null) {
            if (session != null && session.isLoggedIn()) {
                User u = userService.getLoggedInUser();
                if (u != null) {
                    // The JSON keys are the server's field names, which differ from the getter
                    // names, e.g. getCustomer_name is sent as customerName.
                    JSONObject invoiceUpdate = new JSONObject();
                    try {
                        // The server id is sent in both modes. In Update mode it also forms the
                        // URL path.
                        invoiceUpdate.put("id", invoice.getServerId());
                        invoiceUpdate.put("ledgerType", invoice.getLedgerType());
                        invoiceUpdate.put("customerId", invoice.getCustomerId());
                        invoiceUpdate.put("customerName", invoice.getCustomer_name());
                        invoiceUpdate.put("customerAddress", invoice.getCustomer_address());
                        invoiceUpdate.put("invoiceNumber", invoice.getInvoice_number());
                        invoiceUpdate.put("invoiceDate", invoice.getInvoice_date());
                        invoiceUpdate.put("dueDate", invoice.getDueDate());
                        invoiceUpdate.put("discountType", invoice.getDiscount_type());
                        invoiceUpdate.put("discount", invoice.getDiscount());
                        invoiceUpdate.put("discountPercentage", invoice.getDiscount_percentage());
                        invoiceUpdate.put("invoiceAmount", invoice.getInvoice_amount());
                        invoiceUpdate.put("totalAmount", invoice.getTotal_amount());
                        invoiceUpdate.put("taxAmount", invoice.getTax_amount());
                        invoiceUpdate.put("taxPercentage", invoice.getTax_percentage());
                        invoiceUpdate.put("invoiceRemarks", invoice.getInvoice_remarks());
                        invoiceUpdate.put("balance", invoice.getBalance());
                        invoiceUpdate.put("invoiceStatus", invoice.getInvoice_status());
                        // When the invoice currency is null or empty, the logged-in user's
                        // currency is sent instead.
                        if(invoice.getCurrency()!=null && !invoice.getCurrency().isEmpty()) {
                            invoiceUpdate.put("currency", invoice.getCurrency());
                        }else{
                            invoiceUpdate.put("currency",UserServiceImpl.getInstance().getLoggedInUser().getCurrency());
                        }

                        JSONArray invoiceItems = new JSONArray();
                        // Items are written in the entity's list order, each carrying its own
                        // server id.
                        for (int i = 0; i < invoice.getInvoiceItems().size(); i++) {
                            JSONObject product = new JSONObject();
                            product.put("id", invoice.getInvoiceItems().get(i).getServerId());
                            product.put("productId", invoice.getInvoiceItems().get(i).getProductId());
                            product.put("invoiceItem", invoice.getInvoiceItems().get(i).getInvoiceItem());
                            product.put("invoiceItemDescription", invoice.getInvoiceItems().get(i).getInvoiceItemDescription());
                            product.put("quantity", invoice.getInvoiceItems().get(i).getQuantity());
                            product.put("price", invoice.getInvoiceItems().get(i).getPrice());
                            product.put("totalAmount", invoice.getInvoiceItems().get(i).getTotal_amount());
                            product.put("refNo", invoice.getInvoiceItems().get(i).getRefNo());
                            product.put("unitOfMeasure", invoice.getInvoiceItems().get(i).getUnitOfMeasure());
                            // Writing at index i into a fresh array fills the slots in sequence,
                            // since i counts up from zero.
                            invoiceItems.put(i, product);
                        }
                        invoiceUpdate.put("invoiceItems", invoiceItems);

                        JSONArray complaintArray = new JSONArray();
                        // Complaints are serialized the same way as items, in list order.
                        for (int i = 0; i < invoice.getComplaintArrayList().size(); i++) {
                            JSONObject complaint = new JSONObject();
                            // Each complaint link is sent with id 0, unlike items, which send
                            // their stored server id.
                            complaint.put("id", 0);
                            complaint.put("invoiceId", invoice.getComplaintArrayList().get(i).getInvoiceId());
                            complaint.put("complaintId", invoice.getComplaintArrayList().get(i).getComplaintId());
                            complaint.put("externalId", invoice.getComplaintArrayList().get(i).getExternalId());
                            complaint.put("workflowId", invoice.getComplaintArrayList().get(i).getWorkflowId());
                            complaint.put("workflowName", invoice.getComplaintArrayList().get(i).getWorkflowName());
                            complaintArray.put(i, complaint);
                        }

                        invoiceUpdate.put("complaints", complaintArray);
                    } catch (JSONException e) {
                        // On a JSONException the trace is printed, and whatever fields were
                        // already put are still sent below.
                        ThrowableExtension.printStackTrace(e);
                    }
                    // Wraps the object under an "invoice" key by string concatenation, e.g.
                    // {"invoice":{"id":7,...}}. JSONObject.toString supplies the inner text.
                    String json = "{\"invoice\":" + invoiceUpdate + "}";
                    // The comparison ignores case. Any mode other than Update, such as Create,
                    // takes the create branch, and a null mode throws NullPointerException.
                    if (mode.equalsIgnoreCase("Update")) {
                        // An update posts to the detail URL of the invoice's server id.
                        String url = Constants.getUrlToInvoiceDetail() + String.valueOf(invoice.getServerId()) + "?apiKey="
                                + Constants.getEncoded(u.getExternalId())
                                + "&apiToken="
                                + Constants.getEncoded(u.getServerPassword());
                        Log.e("InvoiceCreate-URL", "updateInvoice: URL: " + Constants.getUrlToInvoiceDetail() + String.valueOf(invoice.getServerId()));
                        Log.e("InvoiceServiceImpl", "-Update-Payload--" + json);
                        // method 1 = POST
                        JsonObjectRequest httpRequest = new JsonObjectRequest(1, url, json, new EditInvoiceResponceHandler(), new EditInvoiceResponceHandler());
                        VolleyQueue.getInstance().addToRequestQueue(httpRequest, Constants.getUrlToInvoiceDetail());
                    } else {
                        // A create posts to the create endpoint, with no id in the path.
                        String url = Constants.createInvoice() + "?apiKey="
                                + Constants.getEncoded(u.getExternalId())
                                + "&apiToken="
                                + Constants.getEncoded(u.getServerPassword());
                        Log.e("InvoiceCreate-URL", "createInvoice: URL: " + Constants.createInvoice());
                        Log.e("InvoiceServiceImpl", "-Create-Payload--" + json);
                        // method 1 = POST
                        JsonObjectRequest httpRequest = new JsonObjectRequest(1, url, json, new CreateInvoiceResponceHandler(), new CreateInvoiceResponceHandler());
                        // Tagged with the bare create URL.
                        VolleyQueue.getInstance().addToRequestQueue(httpRequest, Constants.createInvoice());
                    }
                }
            }
        }
    }


    /**
     * To save the payment on the server for a specific Invoice.
     *
     * @param invoicePayment - Invoice Payment entity.
     */
    @Override
    public void savePaymentToServer(InvoicePayment invoicePayment) {
        // Returns silently unless the user is logged in and a user record exists.
        if (session != null) {
            if (session != null && session.isLoggedIn()) {
                final User u = userService.getLoggedInUser();
                if (u != null) {
                    // The invoice is found by the payment's invoice number. The payment is sent
                    // only if that invoice exists locally and is not marked dirty, otherwise
                    // nothing happens.
                    final Invoice invoice = invoiceRepository.getInvoiceNumber(invoicePayment.getInvoiceNumber());
                    if (invoice != null && !invoice.isDirty()) {
                        JSONObject invoicePaymentObj = new JSONObject();
                        try {
                            invoicePaymentObj.put("amount", invoicePayment.getAmount());
                            invoicePaymentObj.put("paymentDate", invoicePayment.getPaymentDate());
                            invoicePaymentObj.put("paymentMode", invoicePayment.getPaymentMode());
                            invoicePaymentObj.put("paymentRemarks", invoicePayment.getPaymentRemarks());
                            invoicePaymentObj.put("refNo", invoicePayment.getRefNo());
                            // The customer is nested as an object that holds only its id.
                            JSONObject customer = new JSONObject();
                            customer.put("id", invoice.getCustomerId());
                            invoicePaymentObj.put("customer", customer);

                            // A one-element array links the payment to the invoice's server id,
                            // e.g. [{"invoiceId":7}].
                            JSONArray invoicePaymentArray = new JSONArray();
                            JSONObject invvoicePayObj = new JSONObject();
                            invvoicePayObj.put("invoiceId", invoice.getServerId());
                            invoicePaymentArray.put(0, invvoicePayObj);

                            invoicePaymentObj.put("invoicePayments", invoicePaymentArray);

                        } catch (JSONException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                        // The payment object is wrapped under a "payment" key, e.g.
                        // {"payment":{"amount":...}}.
                        String json = "{\"payment\":" + invoicePaymentObj.toString() + "}";
                        Log.e("Invoice-Payment", "--output--" + json);
                        // The URL path ends with the invoice's server id, with the credentials as
                        // query parameters.
                        String url = Constants.addPayment() + String.valueOf(invoice.getServerId()) + "?apiKey="
                                + Constants.getEncoded(u.getExternalId())
                                + "&apiToken="
                                + Constants.getEncoded(u.getServerPassword());
                        Log.e("Invoice-Payment-URL", "Payment: URL: " + Constants.addPayment() + String.valueOf(invoice.getServerId()));
                        // Created per call but started only when a non-null reply arrives. The
                        // listener captures it along with the payment and the invoice.
                        HandlerThread thread = new HandlerThread("PaymentInvoice");
                        // method 1 = POST
                        JsonObjectRequest httpRequest = new JsonObjectRequest(1, url, json, new com.android.volley.Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(final JSONObject response) {
                                if (response != null) {
                                    // The thread must be started before getLooper is called,
                                    // because HandlerThread.getLooper returns null for a thread
                                    // that is not alive.
                                    thread.start();
                                    // Store the server's answer off the main thread
                                    new Handler(thread.getLooper()) {
                                        @Override
                                        public void handleMessage(Message msg) {
                                            // Reacts only to the what value 1 sent by
                                            // sendEmptyMessage(1) below.
                                            if (msg.what == 1) {
                                                Log.e("Invoice-Payment", "--" + String.valueOf(response));
                                                try {
                                                    // If the reply has no FieldEZResponse object,
                                                    // getJSONObject throws JSONException. The payment is
                                                    // then left unchanged, and the looper is still quit
                                                    // afterwards.
                                                    JSONObject callReponce = response.getJSONObject("FieldEZResponse");
                                                    // optString and optInt give "" and 0 for missing
                                                    // keys, so a reply without responseCode is not
                                                    // treated as success.
                                                    String responceCode = callReponce.optString("responseCode");
                                                    int id = callReponce.optInt("id");
                                                    // Only a code of "200" updates the local payment.
                                                    if (responceCode.equalsIgnoreCase("200")) {

                                                        // ip is the same object that was passed in, so the
                                                        // caller's payment instance is changed too.
                                                        InvoicePayment ip = invoicePayment;
                                                        Log.i("Invoice-Payment", "---getSinglePaymentByDirty" + new Gson().toJson(ip));
                                                        // Marks the payment as synced, e.g. reply id 55 sets
                                                        // both serverId and paymentId to 55, and invoiceId
                                                        // takes the invoice's server id.
                                                        ip.setDirty(false);
                                                        ip.setServerId(id);
                                                        ip.setPaymentId(id);
                                                        ip.setInvoiceId(invoice.getServerId());
                                                        invoicePaymentRepository.update(ip);
                                                    }
                                                } catch (JSONException e) {
                                                    ThrowableExtension.printStackTrace(e);
                                                }

                                                // Quitting ends the HandlerThread after its single
                                                // message. A HandlerThread cannot be restarted,
                                                // which is why each call creates its own.
                                                thread.getLooper().quit();

                                            }
                                        }
                                    }.sendEmptyMessage(1);
                                }
                            }
                        }, new SavePaymentInvoiceResponceHandler());
                        // Errors go to SavePaymentInvoiceResponceHandler, and the request is
                        // tagged with the base payment URL.
                        VolleyQueue.getInstance().addToRequestQueue(httpRequest, Constants.addPayment());
                    }
                }
            }
        }
    }

    /**
     * To fetch the payment for a specific Invoice from the server.
     *
     * @param invoiceId - Invoice Id on the server.
     */
    @Override
    public void getInvoicePayment(int invoiceId) {
        // Returns silently unless a session exists, the user is logged in and a user record is
        // found.
        if (session != null) {
            if (session != null && session.isLoggedIn()) {
                User u = userService.getLoggedInUser();
                if (u != null) {
                    // The invoice's server id is appended directly to the payment base URL,
                    // followed by the encoded credentials.
                    String url = Constants.getUrlToInvoicePayment() + String.valueOf(invoiceId) + "?apiKey="
                            + Constants.getEncoded(u.getExternalId())
                            + "&apiToken="
                            + Constants.getEncoded(u.getServerPassword());
                    Log.e("InvoicePayment-URL", "getInvoicePayment: URL: " + Constants.getUrlToInvoicePayment() + String.valueOf(invoiceId));
                    // method 0 = GET
                    JsonObjectRequest httpRequest = new JsonObjectRequest(0, url, new InvoicePaymentResponceHandler(), new InvoicePaymentResponceHandler());
                    // Tagged with the base payment URL, so payment fetches for different invoices
                    // share one tag.
                    VolleyQueue.getInstance().addToRequestQueue(httpRequest, Constants.getUrlToInvoicePayment());
                }
            }
        }
    }

    /**
     * To fetch a specific Invoice Item from Local Storage for a specific Invoice Item ID.
     *
     * @param invoiceItem - Invoice Item ID
     * @return - the matching Invoice Item, or null if none is stored.
     */
    @Override
    public InvoiceItem getInvoiceItemById(int invoiceItem) {
        // Returns the first item whose serverId matches, or null when the list is null or empty.
        Map<String, Object> params = new HashMap<>();
        params.put("serverId", invoiceItem);
        List<InvoiceItem> invoiceItemList = invoiceItemRepository.getByFieldValues(params);
        InvoiceItem invoiceItemDetail = null;
        if (invoiceItemList != null && invoiceItemList.size() > 0) {
            invoiceItemDetail = invoiceItemList.get(0);
        }
        return invoiceItemDetail;
    }


    /**
     * To fetch a specific Invoice Payment from Local Storage for a specific Invoice Payment Id.
     *
     * @param invoicePaymentId - Invoice Payment Id
     * @return - the matching Invoice Payment, or null if none is stored.
     */
    @Override
    public InvoicePayment getInvPayByPaymentId(String invoicePaymentId) {
        Map<String, Object> params = new HashMap<>();
        // paymentId is matched as a String value, unlike the int serverId lookups.
        params.put("paymentId", invoicePaymentId);
        List<InvoicePayment> invoicePaymentList = invoicePaymentRepository.getByFieldValues(params);
        InvoicePayment invoicePaymentDetail = null;
        if (invoicePaymentList != null && invoicePaymentList.size() > 0) {
            invoicePaymentDetail = invoicePaymentList.get(0);
        }
        return invoicePaymentDetail;
    }

    /**
     * To fetch a specific Invoice Complaint from Local Storage for a specific Invoice Complaint Id.
     *
     * @param invoiceComplaintId - Invoice Complaint Id
     * @return - the matching Invoice Complaint, or null if none is stored.
     */

    @Override
    public InvoiceComplaint getInvoiceComplaintById(int invoiceComplaintId) {
        // Returns the first complaint whose serverId matches, or null when nothing is stored.
        Map<String, Object> params = new HashMap<>();
        params.put("serverId", invoiceComplaintId);
        List<InvoiceComplaint> invoiceComplaintList = invoiceComplaintRepository.getByFieldValues(params);
        InvoiceComplaint invoiceComplaintDetails = null;
        if (invoiceComplaintList != null && invoiceComplaintList.size() > 0) {
            invoiceComplaintDetails = invoiceComplaintList.get(0);
        }
        return invoiceComplaintDetails;
    }

}
