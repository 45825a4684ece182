/*
 * Clears the dirty flag on local invoices that the server's update reply names. onResponse starts
 * a background thread and posts a single message to it. handleMessage reads the reply's message
 * text, walks every dirty invoice and saves those whose number appears in that text, then quits
 * the looper.
 */
package com.ralmevex.android.InvoiceAPI;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralmevex.android.domain.model.Invoice;
import com.ralmevex.android.util.Log;

import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class EditInvoiceResponceHandler implements Response.ErrorListener, Response.Listener<JSONObject> {
    private static final String TAG = "SaveandEditInvoice";

    HandlerThread thread = new HandlerThread("SEInvoiceResponceHandler");
    InvoiceRepository invoiceRepository = InvoiceRepository.getInstance();
    InvoiceService invoiceService = InvoiceServiceImpl.getInstance();

    @Override
    public void onResponse(final JSONObject response) {
        if (response != null) {
            thread.start();
            new Handler(thread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        Log.e("Invoice-Update-response", "--" + String.valueOf(response));
                        try {
                            // getJSONObject and getString throw when "FieldEZResponse" or
                            // "responseMesssage" is missing; that skips the loop, so no invoice
                            // changes.
                            JSONObject innerInvoiceObject = response.getJSONObject("FieldEZResponse");
                            String message = innerInvoiceObject.getString("responseMesssage");

                            List<Invoice> invoiceList = invoiceRepository.getDirty();

                            // One message can name several invoices, and each one it names is
                            // cleared; when it names none, nothing is saved.
                            for (Invoice invoice : invoiceList) {
                                // The number must appear as a whole token, so "A1" is not found
                                // in a message naming "A12". Only the
                                // flag changes here; no server id or sync time is written.
                                if (namesInvoice(message, invoice.getInvoice_number())) {
                                    Log.e("Invoice-Update", "--" + message);
                                    invoice.setDirty(false);
                                    invoiceRepository.update(invoice);
                                }
                            }
                        } catch (JSONException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                        // The looper quits after the message whether or not parsing succeeded,
                        // which ends the thread.
                        thread.getLooper().quit();
                    }
                }
            }.sendEmptyMessage(1);
        }
    }

    /**
     * The number is matched literally, since Pattern.quote escapes characters such as "." or "+".
     * Only ASCII letters and digits count as joined, so "A1" is found in "ref_A1" or "(A1)" but
     * not in "XA1".
     */
    private static boolean namesInvoice(String message, String number) {
        return Pattern.compile("(?<![A-Za-z0-9])" + Pattern.quote(number) + "(?![A-Za-z0-9])")
                .matcher(message).find();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Failures are only logged and no invoice is touched.
        Log.e(TAG, "error-1" + error.getMessage() + "--error-2--" + error.toString());
    }
}
