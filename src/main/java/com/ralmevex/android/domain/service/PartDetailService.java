/*
 * Declares the part-detail endpoints for Retrofit alongside three callback-style operations. Each
 * annotated method builds a request relative to the Retrofit base URL and passes apiKey and
 * apiToken as query parameters. A returned Call sends nothing until it is executed or enqueued.
 * The three void methods report through VolleyCallBackService or SavePartDetailsCallBack instead
 * of returning a Call.
 */
package com.ralmevex.android.domain.service;

import okhttp3.ResponseBody;

import com.ralmevex.android.domain.model.HpPartDetails;
import com.ralmevex.android.domain.model.PartList;
import com.ralmevex.android.domain.model.Responce;
import com.ralmevex.android.domain.model.SavePartDetailsPOJO;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface PartDetailService {

    @GET("details")
    Call<PartList> setDetails(@Query("complaintId") int complaintId, @Query("apiKey") String apiKey, @Query("apiToken") String apiToken);

    @POST("create")
    Call<Responce> setSavePartDetails(@Query("apiKey") String apiKey, @Query("apiToken") String apiToken, @Body SavePartDetailsPOJO pojo);

    @GET("delete")
    Call<ResponseBody> setDeleteDetails(@Query("id") int id, @Query("apiKey") String apiKey, @Query("apiToken") String apiToken);


    void getPartStatusDetails(int complaintId, VolleyCallBackService volleyCallBackService);

    void deletePartDetails(int id, VolleyCallBackService volleyCallBackService);

    void savePartDetails(int complaintId, HpPartDetails object, SavePartDetailsCallBack savePartDetailsCallBack);
}
