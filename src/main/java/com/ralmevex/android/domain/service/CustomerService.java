/*
 * Contract for customer records held both locally and on the server. It saves customers, looks
 * them up by row id, server id or name, searches them, marks them dirty or posting, remaps ids and
 * syncs them. It also declares one Retrofit endpoint among the plain methods, and
 * saveCustomerGeoTag reports completion through a listener.
 */
package com.ralmevex.android.domain.service;

import okhttp3.ResponseBody;

import com.ralmevex.android.callbackInterface.OnCustomerGeoTagSavedListener;
import com.ralmevex.android.domain.model.Customer;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface CustomerService {

    int saveCustomerDetails(Customer customer);

    int saveAddCustomerDetails(Customer customer);

    void saveAddCustomerToServer(Customer customer);

    void getServerCustomerById(int id);

    void getCustomerVersionIDs();

    Customer getByRowId(int customerId);

    List<Customer> findCustomers(String name);

    void setDirty(int id, boolean isDirty);

    void setPosting(int id, boolean isPosting);

    Customer getByServerId(int id);

    void updateCustomerId(int existingId, int newId);

    Customer getById(int customerId);

    void saveToServer(Customer customer);

    /**
     * The path is just the entity id, relative to the Retrofit base URL, and credentials and
     * coordinates go as query parameters. For example, id 7 posts to
     * "7?apiKey=...&apiToken=...&latitude=...&longitude=...".
     */
    @POST("{id}")
    Call<ResponseBody> postCustomerGeoTag(@Path("id") int entityId, @Query("apiKey") String apiKEy, @Query("apiToken") String apiToken, @Query("latitude") String latitude, @Query("longitude") String longitude);

    void saveCustomerGeoTag(Customer customer, OnCustomerGeoTagSavedListener onCustomerGeoTagSavedListener);

    Customer getCustomerByName(String customerName);

    List<Customer> findServerCustomers(String name, int customerTypeId);

    Customer getRowById(int rowid);

    int getRowIdByServerId(int customerId);

    int saveOrUpdateCustomerById(Customer customer);
}
