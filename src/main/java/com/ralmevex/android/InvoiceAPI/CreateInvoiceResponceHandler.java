/*
 * Marks a locally created invoice, with its items and complaints, as synced once the server
 * answers a create request. Volley hands the reply to onResponse, which starts a private
 * background thread and posts one message to it. handleMessage then finds the local invoice by the
 * returned invoice number and records the server id and sync time on it. It pairs the dirty items
 * with the returned items by position and clears the dirty complaints one by one. The looper is
 * quit after that message, so each instance's thread does a single piece of work.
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
import com.ralmevex.android.util.Log;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateInvoiceResponceHandler implements Response.ErrorListener, Response.Listener<JSONObject> {
    private static final String TAG = "CreateInvoiceResponceHandler";

    /**
     * Background thread for the database work; it is started on the first non-null response and
     * its looper is quit once the message is handled.
     */
    HandlerThread thread = new HandlerThread("CreateInvoiceResponceHandler");
    InvoiceRepository invoiceRepository = InvoiceRepository.getInstance();
    InvoiceService invoiceService = InvoiceServiceImpl.getInstance();
    InvoiceItemRepository invoiceItemRepository = InvoiceItemRepository.getInstance();
    InvoiceComplaintRepository invoiceComplaintRepository = InvoiceComplaintRepository.getInstance();

    @Override
    public void onResponse(final JSONObject response) {
        if (response != null) {
            // The thread must be started before getLooper, which returns null for a thread that is
            // not running and otherwise waits until the looper is ready.
            thread.start();
            new Handler(thread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // Only message code 1, the one posted below, does the work.
                    if (msg.what == 1) {
                        Log.e("Invoice-Create-response", "--" + String.valueOf(response));
                        try {

                            JSONObject innerInvoiceObject = response.getJSONObject("invoice");
                            String invoiceNumber = "";
                            if (innerInvoiceObject.has("invoiceNumber"))
                                invoiceNumber = innerInvoiceObject.getString("invoiceNumber");
                            Invoice invoice = invoiceRepository.getInvoiceNumber(invoiceNumber);

                            // When no local invoice has this number, nothing is written and the
                            // items and complaints are left as they are.
                            if (invoice != null) {
                                invoice.setDirty(false);
                                // A missing "id" stores 0 as the server id; the item and complaint
                                // invoice ids below use the same default.
                                invoice.setServerId(innerInvoiceObject.has("id") ? innerInvoiceObject.getInt("id") : 0);
                                invoice.setSyncDateTime(new Date());
                                invoice.setPosting(false);
                                invoiceRepository.update(invoice);

                                // getJSONArray throws if "invoiceItems" is missing; the invoice is
                                // already updated by then, so it stays synced while its items and
                                // complaints keep their dirty flags.
                                JSONArray itemsArray = innerInvoiceObject.getJSONArray("invoiceItems");
                                List<InvoiceItem> invoiceItemList = invoiceItemRepository.getInvoiceItemlistByDirty(invoiceNumber);
                                // Items are paired by index: with 3 returned items and 2 dirty
                                // local ones, indexes 0 and 1 take the server ids of the first two
                                // returned items and index 2 is skipped; surplus local items stay
                                // dirty.
                                for (int i = 0; i < itemsArray.length(); i++) {
                                    if (i < invoiceItemList.size()) {
                                        invoiceItemList.get(i).setDirty(false);
                                        invoiceItemList.get(i).setInvoiceId(innerInvoiceObject.has("id") ? innerInvoiceObject.getInt("id") : 0);
                                        invoiceItemList.get(i).setServerId(itemsArray.getJSONObject(i).has("id") ? itemsArray.getJSONObject(i).getInt("id") : 0);
                                        invoiceItemList.get(i).setSyncDateTime(new Date());
                                        invoiceItemRepository.update(invoiceItemList.get(i));
                                    }
                                }

                                JSONArray complaintsArray = innerInvoiceObject.getJSONArray("complaints");
                                for (int i = 0; i < complaintsArray.length(); i++) {
                                    // The same query runs on each pass and returns the first dirty
                                    // complaint; once that one is saved with dirty false it no
                                    // longer matches, so the next pass takes the next one and
                                    // gives it the next returned complaint's id.
                                    InvoiceComplaint invoiceComplaint = invoiceComplaintRepository.getComplaintsByDirtyandInvNumber(invoiceNumber);
                                    if (invoiceComplaint != null) {
                                        invoiceComplaint.setInvoiceId(innerInvoiceObject.has("id") ? innerInvoiceObject.getInt("id") : 0);
                                        invoiceComplaint.setSyncDateTime(new Date());
                                        invoiceComplaint.setDirty(false);
                                        invoiceComplaint.setServerId(complaintsArray.getJSONObject(i).has("id") ? complaintsArray.getJSONObject(i).getInt("id") : 0);
                                        invoiceComplaintRepository.update(invoiceComplaint);
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                        // Quitting ends the background thread after the message, also when parsing
                        // failed.
                        thread.getLooper().quit();
                    }
                }
            }.sendEmptyMessage(1);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Errors are only logged; no local record is changed, so the invoice keeps its dirty flag.
        Log.e(TAG, "error-1" + error.getMessage() + "--error-2--" + error.toString());
    }
}
