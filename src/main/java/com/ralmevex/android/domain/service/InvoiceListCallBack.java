/*
 * Callback that receives an InvoiceList once it has loaded.
 */
package com.ralmevex.android.domain.service;

import com.ralmevex.android.domain.model.InvoiceList;

public interface InvoiceListCallBack {
    void onSuccess(InvoiceList invoiceList);
}
