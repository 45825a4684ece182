/*
 * Sends part-detail requests for a complaint to the server through Retrofit, using the logged-in
 * user's encoded external id and server password as credentials. savePartDetails copies selected
 * fields into a fresh HpPartDetails, wraps it in a shared request object and passes the new id to
 * a SavePartDetailsCallBack. getPartStatusDetails and deletePartDetails report their results to a
 * VolleyCallBackService. Each call builds its own Retrofit client against a base URL from
 * Constants and creates a proxy of the PartDetailService interface, which this class also
 * implements. Requests are sent asynchronously with enqueue, and only when the session is logged
 * in.
 */
package com.ralmevex.android.domain.service.impl;

import okhttp3.ResponseBody;

import com.ralmevex.android.SessionManager;
import com.ralmevex.android.domain.model.HpPartDetails;
import com.ralmevex.android.domain.model.PartList;
import com.ralmevex.android.domain.model.Responce;
import com.ralmevex.android.domain.model.SavePartDetailsPOJO;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.service.PartDetailService;
import com.ralmevex.android.domain.service.SavePartDetailsCallBack;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.VolleyCallBackService;
import com.ralmevex.android.util.Constants;
import com.ralmevex.android.util.Log;
import com.ralmevex.mobile.ApplicationContext;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PartDetailsServiceImpl implements PartDetailService {

    private static PartDetailsServiceImpl instance;
    private static UserService userService = UserServiceImpl.getInstance();
    private SessionManager session = new SessionManager(ApplicationContext.getContext());
    private static VolleyCallBackService service;
    /**
     * Static and reused: each save overwrites its part details just before the request is built.
     */
    private static SavePartDetailsPOJO savePartDetailsPOJO = new SavePartDetailsPOJO();

    public static PartDetailsServiceImpl getInstance() {
        if (instance == null) {
            instance = new PartDetailsServiceImpl();
        }
        return instance;
    }

    @Override
    public void savePartDetails(int complaintId, HpPartDetails partDetails, SavePartDetailsCallBack savePartDetailsCallBack) {

        if (session != null && session.isLoggedIn()) {
            final User loggedInUser = userService.getLoggedInUser();

            // build the part details to save
            HpPartDetails hpPartDetails = new HpPartDetails();
            // Only the complaint key, the eight attributes and a combined status string are
            // copied; no other field of the passed object is sent.
            hpPartDetails.setComplaint_fk(complaintId);
            hpPartDetails.setAttribute1(partDetails.getAttribute1());
            hpPartDetails.setAttribute2(partDetails.getAttribute2());
            hpPartDetails.setAttribute3(partDetails.getAttribute3());
            hpPartDetails.setAttribute4(partDetails.getAttribute4());
            hpPartDetails.setAttribute5(partDetails.getAttribute5());
            hpPartDetails.setAttribute6(partDetails.getAttribute6());
            hpPartDetails.setAttribute7(partDetails.getAttribute7());
            hpPartDetails.setAttribute8(partDetails.getAttribute8());
            // Joins the order number, part number and line number with "--"; e.g. "PO7", "P12" and
            // 3 give "PO7--P12--3".
            hpPartDetails.setPartStatus(partDetails.getPartOrderNumber() + "--" + partDetails.getPartNumber() + "--" + partDetails.getLineNumber());

            savePartDetailsPOJO.setSaveHpPartDetails(hpPartDetails);

            // Retrofit rejects a base URL whose path does not end in "/", so the configured URL
            // must keep its trailing slash. Gson turns the request object into JSON and parses the
            // reply into Responce.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Constants.getUrlToSavePartDetails())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            PartDetailService partDetailService = retrofit.create(PartDetailService.class);

            Log.i("requestBody", "--" + savePartDetailsPOJO.getSaveHpPartDetails());
            Call call = partDetailService.setSavePartDetails(Constants.getEncoded(loggedInUser.getExternalId()), Constants.getEncoded(loggedInUser.getServerPassword()), savePartDetailsPOJO);

            call.enqueue(new Callback<Responce>() {
                @Override
                public void onResponse(Call<Responce> call, Response<Responce> response) {
                    // The caller is notified only on a 2xx reply. A non-2xx reply or a network
                    // failure is only logged, so the caller hears nothing in those cases.
                    if (response.isSuccessful()) {
                        Log.i("responseCorrect", "---" + response.body().getSuccessRes().getId());
                        savePartDetailsCallBack.onSuccess(response.body().getSuccessRes().getId());
                    }
                }

                @Override
                public void onFailure(Call<Responce> call, Throwable t) {
                    Log.i("onFailureResponse", "" + t.getMessage());
                }
            });
        }

    }

    @Override
    public Call<Responce> setSavePartDetails(String key, String value, SavePartDetailsPOJO savePartDetailsPOJO) {
        return null;
    }


    @Override
    public void getPartStatusDetails(int id, VolleyCallBackService service) {

        if (session != null && session.isLoggedIn()) {
            final User loggedInUser = userService.getLoggedInUser();

            String URL = Constants.getUrlToGetPartDetails();


            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Constants.getUrlToGetPartDetails())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            PartDetailService partDetailService = retrofit.create(PartDetailService.class);

            Call call = partDetailService.setDetails(id, Constants.getEncoded(loggedInUser.getExternalId()), Constants.getEncoded(loggedInUser.getServerPassword()));


            call.enqueue(new Callback<PartList>() {
                @Override
                public void onResponse(Call<PartList> call, Response<PartList> response) {

                    if (response.isSuccessful()) {
                        service.onSuccess(response.body());
                        Log.i("Respoooo", "" + response.body().getHpPartDetails());

                    } else {
                        // A non-2xx reply passes the HTTP status message to onError; a network
                        // failure passes the exception message instead, which can be null.
                        service.onError(response.message());
                    }
                }

                @Override
                public void onFailure(Call<PartList> call, Throwable t) {
                    Log.i("failure", "" + t.getMessage());
                    service.onError(t.getMessage());
                }
            });

        }

    }

    @Override
    public Call<PartList> setDetails(int id, String key, String value) {
        return null;
    }

    @Override
    public void deletePartDetails(final int partId, final VolleyCallBackService service) {

        if (session != null && session.isLoggedIn()) {
            final User loggedInUser = userService.getLoggedInUser();
            // No converter factory is added because the reply is read as a raw ResponseBody, which
            // Retrofit handles by itself.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Constants.getUrlToDeletePartDetails())
                    .build();

            PartDetailService partDetailService = retrofit.create(PartDetailService.class);


            Call<ResponseBody> call = partDetailService.setDeleteDetails(partId, Constants.getEncoded(loggedInUser.getExternalId()), Constants.getEncoded(loggedInUser.getServerPassword()));

            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    Log.i("DeletedRespone", response.message());
                    if (response.isSuccessful()) {
                        // The delete returns no data to pass on, so onSuccess receives null.
                        service.onSuccess(null);
                    } else {
                        service.onError(response.message());
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.i("DeleteFailureResponse", t.getMessage());
                    service.onError(t.getMessage());
                }
            });

        }
    }

    @Override
    public Call<ResponseBody> setDeleteDetails(int id, String key, String value) {
        return null;
    }
}
