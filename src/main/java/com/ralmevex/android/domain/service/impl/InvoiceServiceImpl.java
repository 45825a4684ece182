/*
 * Sends invoice requests for the logged-in user to the server through Retrofit: fetching an
 * invoice's detail, sending an invoice to its customer, and creating an invoice. Each operation
 * checks the shared SessionManager, reads the logged-in user from UserService, builds its own
 * Retrofit client against an operation-specific base URL with a Gson converter, and enqueues the
 * call. The user's encoded external id and server password go with every request. The enqueued
 * callbacks run after the method has returned and only write to the log, so callers get nothing
 * back from these methods.
 */
package com.ralmevex.android.domain.service.impl;

import okhttp3.ResponseBody;

import com.ralmevex.android.SessionManager;
import com.ralmevex.android.domain.model.Invoice;
import com.ralmevex.android.domain.model.InvoiceDetail;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.service.InvoiceClientService;
import com.ralmevex.android.domain.service.InvoiceListCallBack;
import com.ralmevex.android.domain.service.InvoiceService;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.util.Constants;
import com.ralmevex.android.util.Log;
import com.ralmevex.mobile.ApplicationContext;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Created on the first getInstance call and returned by every later call.
 */
public class InvoiceServiceImpl implements InvoiceService{
    private static InvoiceServiceImpl instance;
    /**
     * Static, so it is resolved when the class loads, before any instance exists.
     */
    private static UserService userService = UserServiceImpl.getInstance();
    /**
     * Built from the application context when the singleton is created; every operation checks
     * isLoggedIn on it before it reads the user.
     */
    private SessionManager session = new SessionManager(ApplicationContext.getContext());


    public static InvoiceServiceImpl getInstance(){
        if(instance == null){
            instance = new InvoiceServiceImpl();
        }
        return instance;
    }

    @Override
    public void getInvoiceList(final InvoiceListCallBack callBack) {

    }

    @Override
    public void getInvoiceDetail(int id, final InvoiceListCallBack callBack) {
        // When no user is logged in nothing is sent and the method simply returns.
        if (session != null && session.isLoggedIn()) {
            User user = userService.getLoggedInUser();
            // Each call builds a separate Retrofit instance on the detail endpoint's base URL,
            // with GsonConverterFactory turning the JSON reply into an InvoiceDetail.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Constants.getUrlToInvoiceDetail())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            Log.e("BaseURL1","---"+Constants.getUrlToInvoiceDetail());

            InvoiceClientService service = retrofit.create(InvoiceClientService.class);

            // Passes the invoice id, then the encoded external id and the encoded server password,
            // to the client interface.
            Call<InvoiceDetail> req=service.getInvoiceDetail(id, Constants.getEncoded(user.getExternalId()), Constants.getEncoded(user.getServerPassword()));
            // enqueue sends the request asynchronously, so this method returns before any response
            // arrives.
            req.enqueue(new Callback<InvoiceDetail>() {
                @Override
                public void onResponse(Call<InvoiceDetail> call, Response<InvoiceDetail> response) {
                    // Only a successful status is logged, and only its message; the parsed
                    // InvoiceDetail body is not read here.
                    if (response.isSuccessful())
                            Log.i("onSucess", "" + response.message());
                }

                @Override
                public void onFailure(Call<InvoiceDetail> call, Throwable t) {
                    // onFailure covers requests that got no usable response at all, for example a
                    // network error.
                    Log.i("onFailure", t.getMessage() + "--" + t.getCause() + "---");
                }
            });
        }
    }

    @Override
    public void sendToCustomer(int invoiceId) {
        if (session != null && session.isLoggedIn()) {
            User user = userService.getLoggedInUser();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Constants.sendInvoiceToCustomers())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            InvoiceClientService service = retrofit.create(InvoiceClientService.class);
            // Same credential pair as the detail call, after the invoice id.
            Call<ResponseBody> req = service.sendInvoiceToCustomer(invoiceId, Constants.getEncoded(user.getExternalId()), Constants.getEncoded(user.getServerPassword()));
            req.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if(response.isSuccessful())
                        Log.i("onSucess", ""+response.message());

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.i("onFailureResponse", "" + t.getMessage());
                }
            });
          }

    }

    @Override
    public void createInvoice(Invoice invoice)
    {
        if (session != null && session.isLoggedIn()) {
            User user = userService.getLoggedInUser();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Constants.createInvoice())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            InvoiceClientService service = retrofit.create(InvoiceClientService.class);
            // Here the two encoded credentials come first and the Invoice object is passed last.
            Call<ResponseBody> req = service.createInvoice(Constants.getEncoded(user.getExternalId()), Constants.getEncoded(user.getServerPassword()),invoice);
            req.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Logs the response message whether or not the status was successful, unlike
                    // the other two handlers.
                    Log.i("onSuccess",""+response.message());

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.i("onFailureResponse", "" + t.getMessage());
                }
            });
        }

    }

}
