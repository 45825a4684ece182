/*
 * Volley error listener for payment posts from savePaymentToServer: it logs each failure's message
 * and toString form, with no retry and no local update.
 */
package com.ralmevex.android.InvoiceAPI;

import android.os.HandlerThread;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralmevex.android.util.Log;

public class SavePaymentInvoiceResponceHandler implements Response.ErrorListener {

    private static final String TAG = "PaymentInvoice";
    HandlerThread thread = new HandlerThread(TAG);
    InvoiceRepository invoiceRepository = InvoiceRepository.getInstance();
    InvoiceService invoiceService = InvoiceServiceImpl.getInstance();
    InvoicePaymentRepository invoicePaymentRepository = InvoicePaymentRepository.getInstance();

    @Override
    public void onErrorResponse(VolleyError error) {
        // getMessage can be null for some Volley errors, in which case the text "null" is
        // concatenated.
        Log.e(TAG, "error-payment" + error.getMessage() + "--error-2--" + error.toString());
    }
}
