package com.ralmevex.android.domain.model;

/**
 * The response body of the invoice detail request; nothing on the device reads its content.
 */
public class InvoiceDetail {
}
