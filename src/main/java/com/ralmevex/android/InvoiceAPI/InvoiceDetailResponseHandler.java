/*
 * Stores a full invoice fetched from the server, with its items and complaints, in the local
 * database. onResponse starts a background thread and posts one message to it. handleMessage reads
 * the invoice's id and version, looks up the local copy through the invoice service, and calls
 * setInvoiceLocal only for a new invoice or a higher version. setInvoiceLocal copies each JSON
 * field onto the invoice, using defaults for absent keys. It then upserts each item and complaint,
 * reusing a local record found by its server id, and saves the invoice last. The looper is quit
 * after the message.
 */
package com.ralmevex.android.InvoiceAPI;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralmevex.android.domain.model.Invoice;
import com.ralmevex.android.domain.model.InvoiceComplaint;
import com.ralmevex.android.domain.model.InvoiceItem;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.util.Log;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceDetailResponseHandler implements Response.ErrorListener, Response.Listener<JSONObject> {

    private static final String TAG = "InvoiceDetailResponseHandler";
    /**
     * Runs the database work off the calling thread; it is started on the first non-null response
     * and ended when the message is handled.
     */
    private HandlerThread thread = new HandlerThread("InvoiceDetailResponse");
    private InvoiceRepository invoiceRepository = InvoiceRepository.getInstance();
    private InvoiceService invoiceService = InvoiceServiceImpl.getInstance();
    private InvoiceItemRepository invoiceItemRepository = InvoiceItemRepository.getInstance();
    private InvoicePaymentRepository invoicePaymentRepository = InvoicePaymentRepository.getInstance();
    private InvoiceComplaintRepository invoiceComplaintRepository = InvoiceComplaintRepository.getInstance();

    public InvoiceDetailResponseHandler() {
    }

    @Override
    public void onResponse(final JSONObject response) {
        if (response != null) {
            thread.start();
            new Handler(thread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        Log.e("InvoiceDetail-response", "--" + String.valueOf(response));
                        try {
                            JSONObject invoiceObject = response.getJSONObject("invoice");
                            // A missing "version" reads as 0, and a missing "id" makes the lookup
                            // use server id 0.
                            int version = (invoiceObject.has("version")) ? invoiceObject.getInt("version") : 0;
                            int invoiceId = (invoiceObject.has("id")) ? invoiceObject.getInt("id") : 0;
                            Invoice invoice = invoiceService.getServiceById(invoiceId);
                            // Only store the invoice when it is new or the server has a newer version
                            if (invoice == null || (version > invoice.getVersion())) {
                                // With a stored version of 3, a response with version 3 is skipped
                                // and one with version 4 overwrites the stored fields.
                                setInvoiceLocal(invoice, invoiceObject);
                            }
                        } catch (Exception e) {
                            // Any exception is caught and printed here, including one thrown by
                            // setInvoiceLocal, and the looper still quits below.
                            ThrowableExtension.printStackTrace(e);
                        }
                        thread.getLooper().quit();
                    }
                }
            }.sendEmptyMessage(1);
        }
    }

    /**
     * Fills either the existing invoice or a new one. Keys absent from the JSON fall back to 0, an
     * empty string, false, "Unpaid" for the status, or the logged-in user's currency. Throws
     * JSONException when a present value cannot be read as the requested type or when an array is
     * missing.
     */
    private void setInvoiceLocal(Invoice invoice, JSONObject invoiceObject) throws JSONException {
        if (invoice == null)
            invoice = new Invoice();

        invoice.setBalance((invoiceObject.has("balanceAmount")) ? invoiceObject.getDouble("balanceAmount") : 0);
        // The logged-in user is looked up only when "currency" is absent, because the conditional
        // evaluates just one branch.
        invoice.setCurrency((invoiceObject.has("currency")) ? invoiceObject.getString("currency") : UserServiceImpl.getInstance().getLoggedInUser().getCurrency());
        invoice.setCustomer_address((invoiceObject.has("customerAddress")) ? invoiceObject.getString("customerAddress") : "");
        invoice.setCustomer_name((invoiceObject.has("customerName")) ? invoiceObject.getString("customerName") : "");
        invoice.setCustomer_externalId((invoiceObject.has("customerExternalId")) ? invoiceObject.getString("customerExternalId") : "");
        invoice.setCustomerId((invoiceObject.has("customerId")) ? invoiceObject.getInt("customerId") : 0);
        invoice.setDiscount((invoiceObject.has("discount")) ? invoiceObject.getDouble("discount") : 0);
        invoice.setDiscount_percentage((invoiceObject.has("discountPercentage")) ? invoiceObject.getDouble("discountPercentage") : 0);
        invoice.setDiscount_type((invoiceObject.has("discountType")) ? invoiceObject.getString("discountType") : "");
        invoice.setDueDate((invoiceObject.has("dueDate")) ? invoiceObject.getString("dueDate") : "");
        invoice.setEmailId(invoiceObject.has("emailId") ? invoiceObject.getString("emailId") : "");
        invoice.setInvoice_amount((invoiceObject.has("invoiceAmount")) ? invoiceObject.getDouble("invoiceAmount") : 0);
        invoice.setInvoice_date((invoiceObject.has("invoiceDate")) ? invoiceObject.getString("invoiceDate") : "");
        invoice.setInvoice_number((invoiceObject.has("invoiceNumber")) ? invoiceObject.getString("invoiceNumber") : "");
        invoice.setInvoice_remarks((invoiceObject.has("invoiceRemarks")) ? invoiceObject.getString("invoiceRemarks") : "");
        invoice.setInvoice_status((invoiceObject.has("invoiceStatus")) ? invoiceObject.getString("invoiceStatus") : "Unpaid");
        invoice.setInvoice_type((invoiceObject.has("invoiceType")) ? invoiceObject.getBoolean("invoiceType") : false);
        // invoiceId comes from the "invoiceId" key while the server id below comes from "id", so
        // the two can differ.
        invoice.setInvoiceId((invoiceObject.has("invoiceId")) ? invoiceObject.getInt("invoiceId") : 0);
        invoice.setLedgerType((invoiceObject.has("ledgerType")) ? invoiceObject.getString("ledgerType") : "");
        invoice.setPaid_amount((invoiceObject.has("paidAmount")) ? invoiceObject.getDouble("paidAmount") : 0);
        invoice.setVersion((invoiceObject.has("version")) ? invoiceObject.getInt("version") : 0);
        invoice.setTax_amount((invoiceObject.has("taxAmount")) ? invoiceObject.getDouble("taxAmount") : 0);
        invoice.setTax_percentage((invoiceObject.has("taxPercentage")) ? invoiceObject.getDouble("taxPercentage") : 0);
        invoice.setTotal_amount((invoiceObject.has("totalAmount")) ? invoiceObject.getDouble("totalAmount") : 0);
        invoice.setServerId((invoiceObject.has("id")) ? invoiceObject.getInt("id") : 0);
        // createdDate is reset to now on every store, also when an existing invoice is overwritten
        // by a newer version.
        invoice.setCreatedDate(new Date());

        // getJSONArray throws when "invoiceItems" is missing, before any item or complaint is
        // written.
        JSONArray invoiceItemArray = invoiceObject.getJSONArray("invoiceItems");
        for (int i = 0; i < invoiceItemArray.length(); i++) {
            // An item without "id" is looked up with 0; if that finds nothing, a new item is
            // created.
            InvoiceItem invoiceItem = invoiceService.getInvoiceItemById((invoiceItemArray.getJSONObject(i).has("id")) ? invoiceItemArray.getJSONObject(i).getInt("id") : 0);
            if (invoiceItem == null)
                invoiceItem = new InvoiceItem();

            invoiceItem.setServerId((invoiceItemArray.getJSONObject(i).has("id")) ? invoiceItemArray.getJSONObject(i).getInt("id") : 0);
            invoiceItem.setInvoiceItem((invoiceItemArray.getJSONObject(i).has("invoiceItem")) ? invoiceItemArray.getJSONObject(i).getString("invoiceItem") : "");
            // productId is read as a number and stored as text: 42 becomes "42", and an absent key
            // becomes "0".
            invoiceItem.setProductId((invoiceItemArray.getJSONObject(i).has("productId")) ? String.valueOf(invoiceItemArray.getJSONObject(i).getInt("productId")) : String.valueOf(0));
            invoiceItem.setInvoiceItemDescription((invoiceItemArray.getJSONObject(i).has("invoiceItemDescription")) ? invoiceItemArray.getJSONObject(i).getString("invoiceItemDescription") : "");
            invoiceItem.setQuantity((invoiceItemArray.getJSONObject(i).has("quantity")) ? invoiceItemArray.getJSONObject(i).getInt("quantity") : 0);
            invoiceItem.setPrice((invoiceItemArray.getJSONObject(i).has("price")) ? invoiceItemArray.getJSONObject(i).getDouble("price") : 0);
            invoiceItem.setTotal_amount((invoiceItemArray.getJSONObject(i).has("totalAmount")) ? invoiceItemArray.getJSONObject(i).getDouble("totalAmount") : 0);
            invoiceItem.setRefNo((invoiceItemArray.getJSONObject(i).has("refNo")) ? invoiceItemArray.getJSONObject(i).getString("refNo") : "");
            invoiceItem.setUnitOfMeasure((invoiceItemArray.getJSONObject(i).has("unitOfMeasure")) ? invoiceItemArray.getJSONObject(i).getString("unitOfMeasure") : "");
            invoiceItem.setInvoiceItemDate((invoiceItemArray.getJSONObject(i).has("invoiceItemDate")) ? invoiceItemArray.getJSONObject(i).getString("invoiceItemDate") : "");
            invoiceItem.setVersion((invoiceItemArray.getJSONObject(i).has("version")) ? invoiceItemArray.getJSONObject(i).getInt("version") : 0);
            // Each item links to the invoice by the invoice's server "id", not by any field of the
            // item.
            invoiceItem.setInvoiceId((invoiceObject.has("id")) ? invoiceObject.getInt("id") : 0);

            // Items are saved one at a time, so if a later item or the complaints array fails, the
            // items before it remain saved even though the invoice is not.
            invoiceItemRepository.saveOrUpdate(invoiceItem);
        }

        JSONArray complaintsArray = invoiceObject.getJSONArray("complaints");
        for (int i = 0; i < complaintsArray.length(); i++) {
            // Complaints are matched to local records by their own server "id", in the same way as
            // items.
            InvoiceComplaint invoiceComplaint = invoiceService.getInvoiceComplaintById((complaintsArray.getJSONObject(i).has("id")) ? complaintsArray.getJSONObject(i).getInt("id") : 0);
            if (invoiceComplaint == null)
                invoiceComplaint = new InvoiceComplaint();

            invoiceComplaint.setComplaintId((complaintsArray.getJSONObject(i).has("complaintId")) ? complaintsArray.getJSONObject(i).getInt("complaintId") : 0);
            invoiceComplaint.setExternalId((complaintsArray.getJSONObject(i).has("externalId")) ? complaintsArray.getJSONObject(i).getString("externalId") : "");
            // Unlike an item, a complaint takes its invoice id from its own "invoiceId" key, which
            // defaults to 0, not from the invoice's "id".
            invoiceComplaint.setInvoiceId((complaintsArray.getJSONObject(i).has("invoiceId")) ? complaintsArray.getJSONObject(i).getInt("invoiceId") : 0);
            invoiceComplaint.setWorkflowId((complaintsArray.getJSONObject(i).has("workflowId")) ? complaintsArray.getJSONObject(i).getInt("workflowId") : 0);
            invoiceComplaint.setWorkflowName((complaintsArray.getJSONObject(i).has("workflowName")) ? complaintsArray.getJSONObject(i).getString("workflowName") : "");
            invoiceComplaint.setServerId((complaintsArray.getJSONObject(i).has("id")) ? complaintsArray.getJSONObject(i).getInt("id") : 0);

            invoiceComplaintRepository.saveOrUpdate(invoiceComplaint);
        }

        // The invoice is saved after its items and complaints, which link to it by server id. If
        // either array fails to parse, the stored invoice keeps its old version, so the next
        // response with this version is stored again.
        invoiceRepository.saveOrUpdate(invoice);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Errors are only logged; nothing is stored.
        Log.e(TAG, "error-1" + error.getMessage() + "--error-2--" + error.toString());
    }
}
