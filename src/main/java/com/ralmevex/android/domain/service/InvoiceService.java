/*
 * Contract for listing, viewing, creating and sending invoices; the two fetches deliver their
 * results through InvoiceListCallBack.
 */
package com.ralmevex.android.domain.service;

import com.ralmevex.android.domain.model.Invoice;

public interface InvoiceService {
    void getInvoiceList(InvoiceListCallBack onSuccess);

    void getInvoiceDetail(int invoiceId, InvoiceListCallBack callBack);

    void createInvoice(Invoice invoice);

    void sendToCustomer(int invoiceId);
}
