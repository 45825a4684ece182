/*
 * Manages customer records in the local repository and syncs them with the server. Local saves go
 * through CustomerRepository, and saveCustomerDetails stores a customer's assets before it updates
 * or inserts the customer itself. Server work uses Volley JSON requests queued on VolleyQueue,
 * whose answers are handled by the response handler classes; searches read their results back from
 * InternalStorage under CUSTOMERS. The geo tag upload uses a Retrofit call instead. The repository
 * and services are static and shared by all instances, the static user is reloaded on every
 * getInstance call, and each instance holds its own SessionManager.
 */
package com.ralmevex.android.domain.service.impl;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import okhttp3.ResponseBody;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.google.gson.Gson;
import com.ralmevex.android.SessionManager;
import com.ralmevex.android.callbackInterface.OnCustomerGeoTagSavedListener;
import com.ralmevex.android.domain.handler.CreateCustomerResponseHandler;
import com.ralmevex.android.domain.handler.CustomerQueryResponseHandler;
import com.ralmevex.android.domain.handler.CustomerResponseHandler;
import com.ralmevex.android.domain.handler.CustomerVersionResponseHandler;
import com.ralmevex.android.domain.handler.EditCustomerSyncHandler;
import com.ralmevex.android.domain.model.ComplaintAsset;
import com.ralmevex.android.domain.model.Customer;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.repository.CustomerRepository;
import com.ralmevex.android.domain.repository.WorkLocationRepository;
import com.ralmevex.android.domain.service.ComplaintAssetService;
import com.ralmevex.android.domain.service.CustomerService;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.http.VolleyQueue;
import com.ralmevex.android.util.Constants;
import com.ralmevex.android.util.InternalStorage;
import com.ralmevex.android.util.Log;
import com.ralmevex.mobile.ApplicationContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Query;

public class CustomerServiceImpl implements CustomerService {

	/**
	 * Created on the first getInstance call; the constructor is public, so other instances can
	 * also be made directly.
	 */
	private static CustomerServiceImpl instance;
	private final static String TAG = CustomerServiceImpl.class.getSimpleName();

	private static CustomerRepository customerRepository = CustomerRepository
			.getInstance();
	private SessionManager session;
	private static UserService userService = UserServiceImpl.getInstance();
	private static ComplaintAssetService complaintAssetService = ComplaintAssetServiceImpl
			.getInstance();
	/**
	 * Reassigned from userService.getLoggedInUser() on every getInstance call, so it holds whoever
	 * was logged in at the latest call and may be null; getServerCustomerById reads it.
	 */
	private static User user;

	public static CustomerServiceImpl getInstance() {
		if (instance == null) {
			instance = new CustomerServiceImpl();
		}
		user = userService.getLoggedInUser();
		return instance;
	}

	public CustomerServiceImpl() {
		session = new SessionManager(ApplicationContext.getContext());
	}

	/**
	 * Returns the local row id of the stored customer, or 0 for a null customer or a failed
	 * insert.
	 */
	@Override
	public int saveCustomerDetails(Customer customer) {
		if (customer == null) {
			return 0;
		}
		Log.d(TAG, "Saving customer details" + customer);

		// Assets are saved one by one before the customer; a null or empty list skips this step.
		if (customer.getAssetList() != null) {
			if (customer.getAssetList().size() > 0) {
				for (Iterator<ComplaintAsset> iterator = customer
						.getAssetList().iterator(); iterator.hasNext();) {
					ComplaintAsset complaintAsset = iterator.next();
					complaintAssetService.saveAsset(complaintAsset);
				}
			}
		}
		boolean exists = false;
		// Row id takes precedence over server id. A customer with row id 0 and server id 42 is
		// looked up by server id; with both at 0 or below, exists stays false and the customer is
		// inserted.
		if (customer.getRowId() > 0)
			exists = customerRepository.checkExistsByRowId(customer.getRowId());
		else if (customer.getId() > 0)
			exists = customerRepository.checkExistsByServerId(customer.getId());
		if (exists) {

			customerRepository.update(customer);
			// After an update with a server id, the row id is read back from the repository;
			// otherwise the caller's row id is returned as is.
			if (customer.getId() > 0)
				return customerRepository.getRowId(customer.getId());
			else
				return customer.getRowId();
		} else {

			// Any persist result above 0 counts as a successful insert.
			long saved_id = customerRepository.persist(customer);
			if (saved_id > 0) {
				// With get_id() above 0 the row is found by server id; otherwise the last inserted
				// row id is returned.
				if (customer.get_id() > 0) {
					return customerRepository.getRowId(customer.getId());
				} else {
					return customerRepository.getLastRowId();
				}
			}
		}
		// Reached only when persist returned 0 or less.
		return 0;
	}

	public void getPaginationPage(int pageId) {
		customerRepository.getPage(pageId);
	}


	/**
	 * Sends the customer as an edit only while the session is logged in; the request runs
	 * asynchronously and EditCustomerSyncHandler receives both the success and the error answer.
	 */
	@Override
	public void saveToServer(Customer customer) {

		if (session != null && session.isLoggedIn()) {

			// Attributes 16 and 17 are sent as latitude and longitude, 19 as imgUrl and 20 as
			// workLocationId.
			JSONObject cust = new JSONObject();
			try {
				cust.put("id", customer.getId());
				cust.put("customerExternalId",
						customer.getCustomerExternalId());
				cust.put("name", customer.getCustomerName());
				cust.put("middleName", customer.getCustomerMiddleName());
				cust.put("lastName", customer.getCustomerLastName());
				cust.put("address1", customer.getCustomerAddress1());
				cust.put("address2", customer.getCustomerAddress2());
				cust.put("pincode", customer.getCustomerPinCode());
				cust.put("city", customer.getCustomerCity());
				cust.put("emailId", customer.getCustomerEmail());
				cust.put("state", customer.getCustomerState());
				cust.put("country", customer.getCustomerCountry());
				cust.put("gender", customer.getCustomerGender());
				cust.put("dateOfBirth", customer.getCustomerDOB());
				cust.put("organizationName",
						customer.getCustomerOrganization());
				cust.put("subOrg", customer.getCustomerSubOrg());
				cust.put("customerType", customer.getCustomerType());
				cust.put("contactNo", customer.getCustomerContactNo());
				cust.put("mobileNo", customer.getCustomerMobileNo());
				cust.put("attribute1", customer.getCustomerAttribute1());
				cust.put("attribute2", customer.getCustomerAttribute2());
				cust.put("attribute3", customer.getCustomerAttribute3());
				cust.put("attribute4", customer.getCustomerAttribute4());
				cust.put("attribute5", customer.getCustomerAttribute5());
				cust.put("attribute6", customer.getCustomerAttribute6());
				cust.put("attribute7", customer.getCustomerAttribute7());
				cust.put("attribute8", customer.getCustomerAttribute8());
				cust.put("attribute9", customer.getCustomerAttribute9());
				cust.put("attribute10", customer.getCustomerAttribute10());
				cust.put("attribute11", customer.getCustomerAttribute11());
				cust.put("attribute12", customer.getCustomerAttribute12());
				cust.put("attribute13", customer.getCustomerAttribute13());
				cust.put("attribute14", customer.getCustomerAttribute14());
				cust.put("attribute15", customer.getCustomerAttribute15());
				cust.put("latitude", customer.getCustomerAttribute16());
				cust.put("longitude", customer.getCustomerAttribute17());
				cust.put("attribute18", customer.getCustomerAttribute18());
				cust.put("imgUrl", customer.getCustomerAttribute19());
				cust.put("workLocationId", customer.getCustomerAttribute20());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The server expects the customer object wrapped under a "customer" key, e.g.
			// {"customer":{"id":7,...}}.
			String body = "{\"customer\":" + cust.toString() + "}";

			// Must return a user, because its external id and server password are encoded into the
			// URL.
			User user = userService.getLoggedInUser();
			String url = Constants.getUrlToEditCustomer()
					+ Constants.getEncoded(user.getExternalId())
					+ "&apiToken="
					+ Constants.getEncoded(user.getServerPassword());
			Log.e("Customer", "---" + body);

			JsonObjectRequest syncRequest = new JsonObjectRequest(Request.Method.PUT, url, body,
					new EditCustomerSyncHandler(), new EditCustomerSyncHandler());

			InternalStorage.deleteObject(ApplicationContext.getContext(),
					"LEAVES");
			VolleyQueue.getInstance().addToRequestQueue(syncRequest, url);

		}
		// Cleared whether or not the request was sent.
		ApplicationContext.isCustomerSync = false;
	}

	/**
	 * Matches the local "_id" column and returns the first match, or null when nothing matches.
	 */
	@Override
	public Customer getById(int id) {
		Customer customer = null;

		Map<String, Object> fieldsMap = new HashMap<String, Object>();
		fieldsMap.put("_id", id);
		List<Customer> customerList = customerRepository
				.getByFieldValues(fieldsMap);
		if (null != customerList && customerList.size() > 0) {
			customer = customerList.get(0);
		}
		return customer;
	}

	@Override
	public Customer getRowById(int rowId) {
		return customerRepository.getById(rowId);
	}

	/**
	 * Matches the "id" column, which holds the server id, and returns the first match or null.
	 */
	@Override
	public Customer getByServerId(int id) {
		Customer customer = null;
		Map<String, Object> fieldsMap = new HashMap<String, Object>();
		fieldsMap.put("id", id);
		List<Customer> customerList = customerRepository
				.getByFieldValues(fieldsMap);
		if (null != customerList && customerList.size() > 0) {
			customer = customerList.get(0);
		}
		return customer;
	}
	@Override
	public Customer getByRowId(int rowId) {
		return customerRepository.getByRowId(rowId);
	}

	@Override
	public void updateCustomerId(int oldId, int serverId) {
		customerRepository.updateCustomerServerId(oldId, serverId);
	}

	@Override
	public List<Customer> findCustomers(String customerSearchStr) {
		return customerRepository
				.getCursorForMatchingCustomer(customerSearchStr);
	}

	@Override
	public Customer getCustomerByName(String customerName) {
		return customerRepository.getCustomerByName(customerName);
	}

	/**
	 * Runs a blocking server search for one page of 30 customers and returns the list stored under
	 * CUSTOMERS afterwards.
	 */
	@Override
	public List<Customer> findServerCustomers(String customerSearchStr,
			int pageId) {
		RequestFuture<JSONObject> reply = null;
		if (session != null && session.isLoggedIn()) {
			// The search request is authenticated with the id and password kept in the session
			// details.
			String id = session.getUserDetails().get("id");
			String password = session.getUserDetails()
					.get("password");

			User user = new User(id, password);
			Customer customer = new Customer();
			customer.setLoginKeyValue(user);
			customer.setPage(pageId);
			// The future is both the success and the error listener, so reply.get() below yields
			// either the JSON answer or an ExecutionException.
			reply = RequestFuture.newFuture();
			customer.setPageSize(30);
			// The search text is sent as a globalSearch constraint, and customer.getUrl() builds
			// the request URL from it together with the page and page size.
			customer.setSearchConstraints("globalSearch", customerSearchStr);

			JsonObjectRequest queryRequest = new JsonObjectRequest(Request.Method.GET,
					customer.getUrl(), reply, reply);

			// No retries and no backoff, with a timeout of 0.
			queryRequest.setRetryPolicy(new DefaultRetryPolicy(
					0, 0, 0.0f));

			// Cleared before sending so the read below sees only what this search stores; if the
			// session is not logged in nothing is cleared or sent, and the read returns whatever
			// CUSTOMERS already held.
			InternalStorage.deleteObject(ApplicationContext.getContext(),
					"CUSTOMERS");
			VolleyQueue.getInstance().addToRequestQueue(queryRequest,
					Constants.getUrlToSearchCustomers());
		}
		// Blocks the calling thread until the search is answered, so keep this call off the main
		// thread, where the answer is delivered. The list read afterwards is what the answer stored
		// under CUSTOMERS.
		try {

			// Wait for the search response to be stored before reading it back
			if (reply != null) {
				// get() waits with no time limit, and the answer is handled here on the calling
				// thread rather than by a Volley listener.
				new CustomerQueryResponseHandler().onResponse(reply.get());
			}

		} catch (InterruptedException | ExecutionException e) {

			e.printStackTrace();
		}

		// Stays empty if the read throws IOException or ClassNotFoundException.
		List<Customer> customerList = new ArrayList<Customer>();
		try {
			customerList = (List<Customer>) InternalStorage.readObject(
					ApplicationContext.getContext(), "CUSTOMERS");
		} catch (IOException | ClassNotFoundException e) {
			e.printStackTrace();
		}

		return customerList;
	}

	/**
	 * Asks the server for one customer asynchronously; CustomerResponseHandler handles both the
	 * answer and the error, and nothing is sent unless the session is logged in and the static
	 * user is set.
	 */
	@Override
	public void getServerCustomerById(int customerId) {

		if (null != session && session.isLoggedIn() && null != user) {

			String url = Constants.getUrlToGetCustomer()
					+ String.valueOf(customerId) + "?apiKey="
					+ Constants.getEncoded(user.getExternalId())
					+ "&apiToken="
					+ Constants.getEncoded(user.getServerPassword());
			// The logged URL leaves out the apiKey and apiToken query.
			android.util.Log.d("Customer", "getServerCustomerById: URL: "
					+ Constants.getUrlToGetCustomer() + String.valueOf(customerId));
			JsonObjectRequest queryRequest = new JsonObjectRequest(Request.Method.GET, url,
					new CustomerResponseHandler(), new CustomerResponseHandler());

			// 20000 ms timeout, no retries and the default backoff multiplier.
			queryRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
					0,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

			InternalStorage.deleteObject(ApplicationContext.getContext(),
					"CUSTOMERS");
			VolleyQueue.getInstance().addToRequestQueue(queryRequest,
					Constants.getUrlToGetCustomer());
		}
	}

	@Override
	public int getRowIdByServerId(int id) {
		return customerRepository.getRowId(id);
	}

	@Override
	public void setPosting(int id, boolean posting) {
		customerRepository.updateCustomerPosting(id, posting);

	}

	/**
	 * Requests the id and version list of the user's customers, only for a logged-in session whose
	 * user has the download.customer permission.
	 */
	@Override
	public void getCustomerVersionIDs() {

		if (null != session && session.isLoggedIn()) {

			User user = userService.getLoggedInUser();
			if (null != user) {
				if (user.hasPermission("download.customer")) {
					android.util.Log.d("JDOE", "getCustomerVersionIDs: Entered");
					String id = session.getUserDetails().get("id");
					String password = session.getUserDetails().get(
							"password");

					User user1 = new User(id, password);
					Customer customer = new Customer();
					customer.setLoginKeyValue(user1);

					// Built as base URL + user id + "/customerids" + apiKey and apiToken, e.g.
					// user 12 gives .../12/customerids?apiKey=...
					String url = Constants.getUrlToGetCustomerIdAndVersion()
							+ user.getId()
							+ "/customerids"
							+ "?apiKey="
							+ Constants.getEncoded(user.getExternalId())
							+ "&apiToken="
							+ Constants.getEncoded(user.getServerPassword());
					android.util.Log.d("Customer", "getCustomerVersionIDs: URL: "
							+ Constants.getUrlToGetCustomerIdAndVersion() + user.getId() + "/customerids");
					JsonObjectRequest queryRequest = new JsonObjectRequest(
							Request.Method.GET,
							url,
							new CustomerVersionResponseHandler(),
							new CustomerVersionResponseHandler());

					// Clears CUSTOMERS before the request is queued;
					// CustomerVersionResponseHandler handles both the answer and the error.
					InternalStorage.deleteObject(
							ApplicationContext.getContext(),
							"CUSTOMERS");
					VolleyQueue.getInstance().addToRequestQueue(queryRequest,
							Constants.getUrlToGetCustomerIdAndVersion());
				}
				// Cleared whenever a user is found, even without the permission; left unchanged
				// when the session is logged out or there is no user.
				ApplicationContext.isCustomerSync = false;
			}

		}
	}

	/**
	 * Uploads the customer's coordinates through Retrofit, sending the local _id, the encoded
	 * external id and password, and attributes 16 and 17 as latitude and longitude.
	 */
	@Override
	public void saveCustomerGeoTag(final Customer customer,
			final OnCustomerGeoTagSavedListener listener) {
		final User user = userService.getLoggedInUser();
		if (null == user) {
			return;
		}
		Retrofit retrofit = new Retrofit.Builder().baseUrl(
				Constants.getUrlToGeoTagCustomer()).build();

		// Retrofit builds the call from the annotations on the CustomerService interface, not from
		// this class.
		CustomerService service = retrofit.create(CustomerService.class);
		Call<ResponseBody> createCall = service.postCustomerGeoTag(customer
				.get_id(), Constants.getEncoded(user.getExternalId()),
				Constants.getEncoded(user.getPassword()), customer
						.getCustomerAttribute16(), customer
						.getCustomerAttribute17());
		createCall.enqueue(new Callback<ResponseBody>() {

			@Override
			public void onResponse(Call<ResponseBody> call,
					Response<ResponseBody> response) {

				// Only a successful HTTP status clears the dirty flag, in memory and in the
				// repository by row id; an unsuccessful status leaves it set and does not notify
				// the listener.
				if (response.isSuccessful()) {
					customer.setDirty(false);
					setDirty(customer.getRowId(), false);

					if (null != listener) {
						listener.onCustomerGeoTagSaved();
					}
				}
			}

			// A network failure still notifies the listener but keeps the customer dirty, so the
			// listener fires both after a successful upload and after a failure.
			@Override
			public void onFailure(Call<ResponseBody> call, Throwable throwable) {

				if (null != listener) {
					listener.onCustomerGeoTagSaved();
				}
			}
		});

	}

	@Override
	public void setDirty(int rowId, boolean dirty) {
		customerRepository.updateCustomerDirty(rowId, dirty);
	}

	/**
	 * The geo tag request goes through the Retrofit proxy created in saveCustomerGeoTag, never
	 * through this method, which returns null.
	 */
	@Override
	public Call<ResponseBody> postCustomerGeoTag(@Query("id") int id,
			@Query("apiKey") String encodedAppKey,
			@Query("apiToken") String encodedToken,
			@Query("latitude") String customerAttribute16,
			@Query("longitude") String customerAttribute17) {

		return null;
	}

	/**
	 * Stores a new customer locally and returns 0 whatever persist returns.
	 */
	@Override
	public int saveAddCustomerDetails(Customer customer) {
		if (customer == null) {
			return 0;
		}
		Log.e("TAG", "Saving customer details---" + customer);
		Gson gson = new Gson();
		// When any work location exists, the first one's id is stored as a string in attribute 20.
		if (WorkLocationRepository.getInstance().getAllWorkLocations().size() > 0) {
			customer.setCustomerAttribute20(String
					.valueOf(WorkLocationRepository.getInstance()
							.getAllWorkLocations().get(0).getId()));
		}
		Log.e("Create-Customer-local", "---" + gson.toJson(customer));
		customerRepository.persist(customer);

		return 0;
	}

	/**
	 * Posts a new customer to the same URL that saveToServer uses, leaving out "id", and then
	 * records the server id the answer returns.
	 */
	@Override
	public void saveAddCustomerToServer(final Customer customer) {

		if (session != null && session.isLoggedIn()) {

			JSONObject cust = new JSONObject();
			try {
				cust.put("customerExternalId",
						customer.getCustomerExternalId());
				cust.put("name", customer.getCustomerName());
				cust.put("middleName", customer.getCustomerMiddleName());
				cust.put("lastName", customer.getCustomerLastName());
				cust.put("address1", customer.getCustomerAddress1());
				cust.put("address2", customer.getCustomerAddress2());
				cust.put("pincode", customer.getCustomerPinCode());
				cust.put("city", customer.getCustomerCity());
				cust.put("emailId", customer.getCustomerEmail());
				cust.put("state", customer.getCustomerState());
				cust.put("country", customer.getCustomerCountry());
				cust.put("gender", customer.getCustomerGender());
				cust.put("dateOfBirth", customer.getCustomerDOB());
				cust.put("organizationName",
						customer.getCustomerOrganization());
				cust.put("subOrg", customer.getCustomerSubOrg());
				cust.put("customerType", customer.getCustomerType());
				cust.put("contactNo", customer.getCustomerContactNo());
				cust.put("mobileNo", customer.getCustomerMobileNo());
				cust.put("attribute1", customer.getCustomerAttribute1());
				cust.put("attribute2", customer.getCustomerAttribute2());
				cust.put("attribute3", customer.getCustomerAttribute3());
				cust.put("attribute4", customer.getCustomerAttribute4());
				cust.put("attribute5", customer.getCustomerAttribute5());
				cust.put("attribute6", customer.getCustomerAttribute6());
				cust.put("attribute7", customer.getCustomerAttribute7());
				cust.put("attribute8", customer.getCustomerAttribute8());
				cust.put("attribute9", customer.getCustomerAttribute9());
				cust.put("attribute10", customer.getCustomerAttribute10());
				cust.put("attribute11", customer.getCustomerAttribute11());
				cust.put("attribute12", customer.getCustomerAttribute12());
				cust.put("attribute13", customer.getCustomerAttribute13());
				cust.put("attribute14", customer.getCustomerAttribute14());
				cust.put("attribute15", customer.getCustomerAttribute15());
				cust.put("latitude", customer.getCustomerAttribute16());
				cust.put("longitude", customer.getCustomerAttribute17());
				cust.put("attribute18", customer.getCustomerAttribute18());
				cust.put("imgUrl", customer.getCustomerAttribute19());
				// workLocationId comes from the first stored work location as a number, not from
				// attribute 20, and is left out when no work location exists.
				if (WorkLocationRepository.getInstance().getAllWorkLocations()
						.size() > 0) {
					cust.put("workLocationId",
							WorkLocationRepository.getInstance()
									.getAllWorkLocations().get(0).getId());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String body = "{\"customer\":" + cust.toString() + "}";

			User user = userService.getLoggedInUser();
			String url = Constants.getUrlToEditCustomer()
					+ Constants.getEncoded(user.getExternalId())
					+ "&apiToken="
					+ Constants.getEncoded(user.getServerPassword());
			Log.e("Create-Customer-api", "---" + body);
			Log.e("Customer-URL", "----" + Constants.getUrlToEditCustomer());

			// A HandlerThread can only be started once, so each request gets its own; it is
			// started only if a non-null answer arrives.
			final HandlerThread thread = new HandlerThread("createCustomer");
			JsonObjectRequest syncRequest = new JsonObjectRequest(Request.Method.POST,
					url,
					body,
					new Listener<JSONObject>() {

						@Override
						public void onResponse(final JSONObject response) {

							if (response != null) {

								// Must start before getLooper(), which waits until the thread's
								// looper is ready.
								thread.start();

								// Store the server id of the created customer off the main thread
								Handler handler = new Handler(thread
										.getLooper()) {
									@Override
									public void handleMessage(Message msg) {

										// Only message 1 is handled, and the looper quits only
										// inside this branch.
										if (msg.what == 1) {
											Log.e("Create-Customer-Response", "--"+String.valueOf(response));
											try {

												JSONObject responseJson = response.getJSONObject("FieldEZResponse");
												// optString gives "" and optInt gives 0 when a key
												// is missing, so a missing code skips the update.
												String responseCode = responseJson.optString("responseCode");
												int customerId = responseJson.optInt("id");
												if (responseCode.equalsIgnoreCase("200")) {

													Log.e("Create-Customer-Id","---"+customerId+"--- "+customer.getId());
													// Replaces the customer's current id with the server
													// id; an answer with code "200" and id 305 maps the
													// local customer to 305.
													customerRepository.updateCustomer(customer.getId(),customerId,false);
												}

											} catch (JSONException e) {
												e.printStackTrace();
											}

											// Reached after a JSONException too, so the thread
											// always ends once the message has been handled.
											thread.getLooper().quit();

										}

									}
								};

								// Queues the message that runs the parsing on the new thread.
								handler.sendEmptyMessage(1);

							}
						}
					},
					new CreateCustomerResponseHandler());

			InternalStorage.deleteObject(ApplicationContext.getContext(),
					"LEAVES");
			VolleyQueue.getInstance().addToRequestQueue(syncRequest, url);

		}

	}

	/**
	 * Delegates to the repository and always returns 0.
	 */
	@Override
	public int saveOrUpdateCustomerById(Customer customer) {
		customerRepository.saveOrUpdate(customer);
		return 0;
	}

}
