/*
 * Declares the invoice operations the response handlers rely on: void request calls that take an
 * invoice id, save and send calls, and lookups that return a single Invoice, InvoicePayment,
 * complaint or item. InvoicePaymentResponceHandler uses getInvPayByPaymentId;
 * InvoiceResponceHandler uses getServiceById, getInvoiceDetail and getInvoicePayment.
 */
package com.ralmevex.android.InvoiceAPI;

import com.ralmevex.android.domain.model.Invoice;
import com.ralmevex.android.domain.model.InvoiceComplaint;
import com.ralmevex.android.domain.model.InvoiceItem;
import com.ralmevex.android.domain.model.InvoicePayment;

public interface InvoiceService {

    void getInvoiceList();

    void getInvoiceDetail(int id);

    void getInvoicePayment(int id);

    void saveToServer(Invoice invoice, String filePaths);

    void savePaymentToServer(InvoicePayment invoicePayment);

    Invoice getServiceById(int id);

    /**
     * Takes the payment id as a string; the payment handler passes the JSON "id" value unchanged,
     * and a null result is treated as no local row.
     */
    InvoicePayment getInvPayByPaymentId(String id);

    InvoiceComplaint getInvoiceComplaintById(int id);
    InvoiceItem getInvoiceItemById(int id);

    void sendToCustomer(int id);
}
