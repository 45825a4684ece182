/*
 * Merges a Volley JSON response listing payments into the local payment table, off the main
 * thread. onResponse starts the handler's own HandlerThread and posts one message to it. That
 * message reads the "ArrayList" array, passes it to setPaymentsToLocalDB, then quits the looper.
 * Each payment is looked up by its server id through InvoiceService: unknown payments are inserted
 * with one row per linked invoice, and known ones have their header fields overwritten and
 * updated. The thread is started inside onResponse and a thread can be started only once, so each
 * instance can take only one response.
 */
package com.ralmevex.android.InvoiceAPI;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralmevex.android.domain.model.InvoicePayment;
import com.ralmevex.android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvoicePaymentResponceHandler implements Response.ErrorListener ,Response.Listener<JSONObject>{
    private final static String TAG = "InvoicePaymentResponceHandler";
    /**
     * Worker thread for parsing and database writes; it is started in onResponse and stopped by
     * the message handler once parsing ends.
     */
    HandlerThread thread = new HandlerThread(TAG);
    InvoicePaymentRepository invPaymentRepository = InvoicePaymentRepository.getInstance();
    InvoiceService invoiceService = InvoiceServiceImpl.getInstance();

    @Override
    public void onResponse(final JSONObject response) {
        if (response != null) {
            // start must come before getLooper, which waits until the thread's looper is ready.
            thread.start();
            new Handler(thread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // 1 is the only message sent, by the sendEmptyMessage(1) call below.
                    if (msg.what == 1) {
                        Log.e("InvoicePayment-response", "--" + String.valueOf(response));
                        try{
                            // getJSONArray throws if the "ArrayList" key is missing; the catch
                            // below swallows it, and because quit comes after the catch the looper
                            // still stops.
                            JSONArray jsonArray = response.getJSONArray("ArrayList");
                            if(jsonArray.length() > 0) {

                               setPaymentsToLocalDB(jsonArray);
                            }
                        }catch(Exception e){
                            ThrowableExtension.printStackTrace(e);
                        }
                        thread.getLooper().quit();
                    }
                }
            }.sendEmptyMessage(1);


        }
    }
    /**
     * Walks the payments in array order, reading each element's "id" as a string to decide between
     * insert and update; a JSONException stops the walk, and rows already written stay in the
     * database.
     */
    private void setPaymentsToLocalDB(JSONArray paymentsJSONArray) throws JSONException{
        for(int j=0; j<paymentsJSONArray.length(); j++){
            String id = paymentsJSONArray.getJSONObject(j).getString("id");

            // A null result means this server payment has no local row yet.
            InvoicePayment invoicePayment = invoiceService.getInvPayByPaymentId(id);
            if(invoicePayment==null){
                InvoicePayment invoicePayment1 = new InvoicePayment();
                // Each missing key falls back to 0 or the empty string, so a payment without
                // "amount" is stored with amount 0.
                invoicePayment1.setAmount(paymentsJSONArray.getJSONObject(j).has("amount") ? paymentsJSONArray.getJSONObject(j).getDouble("amount") : 0);
                invoicePayment1.setReceiptNumber(paymentsJSONArray.getJSONObject(j).has("receiptNumber") ? paymentsJSONArray.getJSONObject(j).getString("receiptNumber") : "");
                invoicePayment1.setPaymentDate(paymentsJSONArray.getJSONObject(j).has("paymentDate") ? paymentsJSONArray.getJSONObject(j).getString("paymentDate") : "");
                invoicePayment1.setPaymentDateFormatted(paymentsJSONArray.getJSONObject(j).has("paymentDateFormatted") ? paymentsJSONArray.getJSONObject(j).getString("paymentDateFormatted") : "");
                invoicePayment1.setPaymentMode(paymentsJSONArray.getJSONObject(j).has("paymentMode") ? paymentsJSONArray.getJSONObject(j).getString("paymentMode") : "");
                invoicePayment1.setRefNo(paymentsJSONArray.getJSONObject(j).has("refNo") ? paymentsJSONArray.getJSONObject(j).getString("refNo") : "");
                invoicePayment1.setPaymentRemarks(paymentsJSONArray.getJSONObject(j).has("paymentRemarks") ? paymentsJSONArray.getJSONObject(j).getString("paymentRemarks") : "");
                // The same "id" used for the lookup is stored here as an int server id.
                invoicePayment1.setServerId(paymentsJSONArray.getJSONObject(j).has("id") ? paymentsJSONArray.getJSONObject(j).getInt("id") : 0);
                // Throws if "invoicePayments" is absent, which ends the whole loop before this
                // payment is persisted.
                JSONArray invoicePaymentsArray = paymentsJSONArray.getJSONObject(j).getJSONArray("invoicePayments");
                // With linked invoices A and B, iteration 0 sets A's link; iteration 1 persists
                // the A row, clears the id and sets B's link; the persist after the loop then
                // stores the B row.
                if (invoicePaymentsArray.length() > 0) {
                    for (int i = 0; i < invoicePaymentsArray.length(); i++) {
                        // Each invoice that the payment is applied to gets its own row: the one
                        // built so far is stored, and its id cleared, before the next invoice's
                        // link is set.
                        if (i > 0) {
                            invPaymentRepository.persist(invoicePayment1);
                            invoicePayment1.setId(0);
                        }
                        invoicePayment1.setPaymentId(invoicePaymentsArray.getJSONObject(i).has("paymentId") ? invoicePaymentsArray.getJSONObject(i).getInt("paymentId") : 0);
                        invoicePayment1.setParentId(invoicePaymentsArray.getJSONObject(i).has("id") ? invoicePaymentsArray.getJSONObject(i).getInt("id") : 0);
                        invoicePayment1.setInvoiceId(invoicePaymentsArray.getJSONObject(i).has("invoiceId") ? invoicePaymentsArray.getJSONObject(i).getInt("invoiceId") : 0);
                        invoicePayment1.setInvoiceNumber(invoicePaymentsArray.getJSONObject(i).has("invoiceNumber") ? invoicePaymentsArray.getJSONObject(i).getString("invoiceNumber") : "");
                    }

                }
                // Stores the last or only invoice link, or the payment with no invoice link at all
                // when the array was empty.
                invPaymentRepository.persist(invoicePayment1);
            }else{
                // For a known payment only the header fields are replaced: invoice links,
                // paymentId, parentId and serverId keep their stored values, and "invoicePayments"
                // is not read. A key missing from the JSON overwrites the stored value with 0 or
                // the empty string.
                JSONObject paymentJSON = paymentsJSONArray.getJSONObject(j);
                invoicePayment.setAmount(paymentJSON.has("amount") ? paymentJSON.getDouble("amount") : 0);
                invoicePayment.setReceiptNumber(paymentJSON.has("receiptNumber") ? paymentJSON.getString("receiptNumber") : "");
                invoicePayment.setPaymentDate(paymentJSON.has("paymentDate") ? paymentJSON.getString("paymentDate") : "");
                invoicePayment.setPaymentDateFormatted(paymentJSON.has("paymentDateFormatted") ? paymentJSON.getString("paymentDateFormatted") : "");
                invoicePayment.setPaymentMode(paymentJSON.has("paymentMode") ? paymentJSON.getString("paymentMode") : "");
                invoicePayment.setRefNo(paymentJSON.has("refNo") ? paymentJSON.getString("refNo") : "");
                invoicePayment.setPaymentRemarks(paymentJSON.has("paymentRemarks") ? paymentJSON.getString("paymentRemarks") : "");
                invPaymentRepository.update(invoicePayment);
            }

        }
    }
    /**
     * Only logs the error; nothing is written and the worker thread is never started.
     */
    @Override
    public void onErrorResponse(VolleyError volleyError){
        Log.e(TAG,"error-1"+volleyError.getMessage()+"--error-2--"+volleyError.toString());
    }
}
