/*
 * Handles the response to the invoice list request on its own HandlerThread, parsing invoice ids,
 * versions and customer ids with JSONUtil. Each invoice that is missing locally or has a newer
 * version gets a Timer task one second later, which checks that its customer exists in the local
 * database. If the customer exists, the task calls getInvoiceDetail, and a second one-second Timer
 * then calls getInvoicePayment. The thread is started inside onResponse, so an instance can take
 * only one response.
 */
package com.ralmevex.android.InvoiceAPI;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.ralmevex.android.domain.model.Customer;
import com.ralmevex.android.domain.model.Invoice;
import com.ralmevex.android.domain.repository.CustomerRepository;
import com.ralmevex.android.util.JSONUtil;
import com.ralmevex.android.util.Log;

import java.util.Collection;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceResponceHandler implements Response.ErrorListener ,Response.Listener<JSONObject> {

    private final static String TAG = "InvoiceResponceHandler";
    HandlerThread thread = new HandlerThread("InvoiceResponse");
    InvoiceRepository invoiceRepository = InvoiceRepository.getInstance();
    InvoiceService invoiceService = InvoiceServiceImpl.getInstance();
    @Override
    public void onResponse(final JSONObject response) {
        if(response != null){
            thread.start();
            new Handler(thread.getLooper()){
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        Log.e("Invoice-response", "--" + String.valueOf(response)+"ArrayList");
                        try {
                            Collection<InvoiceDTO> invoiceIdsList = JSONUtil.parseInvoiceIds(response);
                            if(invoiceIdsList.size() > 0){
                                for (final InvoiceDTO invoice : invoiceIdsList) {
                                    // Local copy for this id from InvoiceService; null means none
                                    // is stored. With server version 4 and local version 3 the
                                    // invoice is fetched again; with versions 3 and 3 it is
                                    // skipped.
                                    final Invoice inv = invoiceService.getServiceById(invoice.getId());
                                    Log.e("Invoice-Ids","--"+invoice.getId());
                                    // skip invoices whose local copy is already up to date
                                    if(inv != null && invoice.getVersion() <= inv.getVersion()){
                                        continue;
                                    }
                                    // Each stale invoice gets its own Timer, which runs the task
                                    // once on its own background thread after 1000 ms; the cancel
                                    // at the end of run ends that thread.
                                    final Timer timer = new Timer();
                                    timer.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            CustomerRepository customerRepository = CustomerRepository.getInstance();
                                            // If the invoice's customer is not stored locally,
                                            // neither the detail nor the payments are requested
                                            // for this invoice in this pass.
                                            Customer customer = customerRepository.getById(invoice.getCustomerId());
                                            Log.i("invoiceCustomer", "---" + new Gson().toJson(customer));
                                    if(customer!=null) {
                                            Log.i("invoiceResponse", "---" + new Gson().toJson(inv) + "---");
                                            invoiceService.getInvoiceDetail(invoice.getId());
                                            getPaymentDetails(invoice.getId());
                                        }
                                        timer.cancel();
                                        }
                                    }, 1000);

                                }

                            }
                        } catch (JSONException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                        // Quits right after the loop has scheduled its timers; the timers run on
                        // their own threads, so quitting does not stop them.
                        thread.getLooper().quit();
                    }
                }
            }.sendEmptyMessage(1);
        }
    }
    /**
     * Requests the invoice's payments one second after getInvoiceDetail was called for it, on
     * another self-cancelling Timer.
     */
    private void getPaymentDetails(final int id){
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                invoiceService.getInvoicePayment(id);
                timer.cancel();
            }
        },1000);

    }
    @Override
    public void onErrorResponse(VolleyError error){
        Log.e(TAG,"error-1"+error.getMessage()+"--error-2--"+error.toString());
    }
}
