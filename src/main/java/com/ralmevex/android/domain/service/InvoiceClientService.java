/*
 * Retrofit interface for invoice endpoints. Every call sends apiKey and apiToken as query
 * parameters and returns a Call that the caller must execute or enqueue.
 */
package com.ralmevex.android.domain.service;

import okhttp3.ResponseBody;

import com.ralmevex.android.domain.model.Invoice;
import com.ralmevex.android.domain.model.InvoiceDetail;
import com.ralmevex.android.domain.model.InvoiceList;
import com.ralmevex.android.domain.model.InvoicePayment;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface InvoiceClientService {
    /**
     * Fetches the invoice collection and parses it into an InvoiceList.
     */
    @GET("invoice")
    Call<InvoiceList> getListOfInvoice(@Query("apiKey") String apiKey,
                                       @Query("apiToken") String apiToken);

    /**
     * The id is placed into the path, so id 42 requests "invoice/42", and the response is parsed
     * into an InvoiceDetail.
     */
    @GET("invoice/{id}")
    Call<InvoiceDetail> getInvoiceDetail(@Path("id") int id,
                                         @Query("apiKey") String apiKey,
                                         @Query("apiToken") String apiToken);

    /**
     * Sends the Invoice serialized as the request body; the raw ResponseBody comes back unparsed.
     */
    @POST("invoice")
    Call<ResponseBody> createInvoice(@Query("apiKey") String apiKey,
                           @Query("apiToken") String apiToken,
                           @Body Invoice invoice);

    /**
     * The path is only the invoice id, relative to the base URL, and the InvoicePayment is sent as
     * the body.
     */
    @POST("{invoiceId}")
    Call<ResponseBody> addPayment(@Path("invoiceId") int id,
                        @Query("apiKey") String apiKey,
                        @Query("apiToken") String apiToken,
                        @Body InvoicePayment invoicePayment);

    /**
     * Uses the same id-only path shape as addPayment but with GET and no body; the raw response is
     * returned.
     */
    @GET("{id}")
    Call<ResponseBody> sendInvoiceToCustomer(@Path("id") int invoiceId,
                                   @Query("apiKey") String apiKey,
                                   @Query("apiToken") String apiToken);

}
