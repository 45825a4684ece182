/*
 * Converts JSON responses into the app's DTO and model objects, mostly by handing one named array
 * or object to a shared Gson instance. Most list parsers read the "ArrayList" array (support ids
 * use "List", policies "Collection"). When Gson fails they log the stack trace and return an empty
 * fixed-size list. A missing key still throws JSONException to the caller. Single-object parsers
 * instead return null or a default-constructed object on failure, and the policy and map parsers
 * walk the JSON by hand.
 */
package com.ralmevex.android.util;

import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ralmevex.android.InvoiceAPI.InvoiceDTO;
import com.ralmevex.android.domain.dto.AttendanceVersionDTO;
import com.ralmevex.android.domain.dto.ComplaintDTOs.AttachmentDTO;
import com.ralmevex.android.domain.dto.ComplaintDTOs.ComplaintDetailsDTO;
import com.ralmevex.android.domain.dto.ComplaintLineItemRequestDTO;
import com.ralmevex.android.domain.dto.CustomerVersionIdDTO;
import com.ralmevex.android.domain.handler.CallHistoryDTO;
import com.ralmevex.android.domain.model.Customer;
import com.ralmevex.android.domain.model.Invoice;
import com.ralmevex.android.domain.model.PolicyModel;
import com.ralmevex.android.ui.skypeActivity.SupportIdsDTO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {

	private static final String TAG = "JSONUtil";
	
	/**
	 * Used by every parser except parseCustomer, which builds its own configured Gson.
	 */
	private static Gson gson = new Gson();

	/**
	 * Reads the "ArrayList" array and maps each element to a CustomerVersionIdDTO. The list from
	 * Arrays.asList is backed by the array, so add or remove throws UnsupportedOperationException.
	 */
	public static Collection<CustomerVersionIdDTO> parseCustomerVersionId(JSONObject jObject) throws JSONException {
		JSONArray array = jObject.getJSONArray("ArrayList");
		CustomerVersionIdDTO[] customerVersionIdDTOs = null;
		try {
			customerVersionIdDTOs = gson.fromJson(array.toString(), CustomerVersionIdDTO[].class);
		} catch (Exception e) {
			Log.d("VIVZ", Log.getStackTraceString(e));
			// An empty array keeps the result non-null, so callers can iterate after a malformed
			// payload without checking.
			customerVersionIdDTOs = new CustomerVersionIdDTO[0];
		}
		return Arrays.asList(customerVersionIdDTOs);
	}


    /**
     * Same pattern as parseCustomerVersionId, for AttendanceVersionDTO: a missing "ArrayList" key
     * throws, and a Gson failure yields an empty list.
     */
    public static Collection<AttendanceVersionDTO> parseAttendanceVersionId(JSONObject jObject) throws JSONException {
        JSONArray array = jObject.getJSONArray("ArrayList");
        AttendanceVersionDTO[] attendanceVersionDTOs = null;
        try {
            attendanceVersionDTOs = gson.fromJson(array.toString(), AttendanceVersionDTO[].class);
        } catch (Exception e) {
            Log.d("VIVZ", Log.getStackTraceString(e));
            attendanceVersionDTOs = new AttendanceVersionDTO[0];
        }
        return Arrays.asList(attendanceVersionDTOs);
    }
	
	/**
	 * Same pattern for complaint line items, logged under TAG.
	 */
	public static Collection<ComplaintLineItemRequestDTO> parseLineItems(JSONObject jObject) throws JSONException {
		JSONArray array = jObject.getJSONArray("ArrayList");
		ComplaintLineItemRequestDTO[] lineItemRequestDTOs = null;
		try {
			lineItemRequestDTOs = gson.fromJson(array.toString(), ComplaintLineItemRequestDTO[].class);
		} catch (Exception e) {
			Log.d(TAG, Log.getStackTraceString(e));
			lineItemRequestDTOs = new ComplaintLineItemRequestDTO[0];
		}
		return Arrays.asList(lineItemRequestDTOs);
	}
	
	public static Customer parseCustomer(JSONObject jObject) throws JSONException {
		// Returned unchanged if Gson throws, so callers get an empty Customer rather than null.
		Customer customer = new Customer();
		String customerObject = jObject.getJSONObject("customer").toString();
		try {
			customer = new GsonBuilder().setDateFormat("dd-MMM-yyyy").excludeFieldsWithoutExposeAnnotation().create().fromJson(customerObject, Customer.class);
			customer.set_id(jObject.getJSONObject("customer").has("id") ? jObject.getJSONObject("customer").getInt("id") : 0);
			customer.setCustomerAttribute20(jObject.getJSONObject("customer").has("workLocationId") ? jObject.getJSONObject("customer").getString("workLocationId") : "0");
			customer.getCustomerName();
		} catch (Exception e) {
			// A failure after Gson succeeds leaves the customer partly filled; for example, a
			// non-numeric "id" throws from getInt after the other fields are already bound.
			Log.d(TAG, Log.getStackTraceString(e));
		}
		return customer;
	}
	
	/**
	 * Builds PolicyModel objects field by field from the "Collection" array. Each element must
	 * carry the flat fields plus nested "expenseType" and "role" objects, each with an "id".
	 */
	public static List<PolicyModel> parsePolicy(JSONObject jObject) throws JSONException {
		List<PolicyModel> modelList = new ArrayList<PolicyModel>();
		JSONArray pmObjects = jObject.getJSONArray("Collection");
		// The try wraps the whole loop, so the first malformed element stops parsing and keeps
		// what came before; if the third of five elements lacks "unit", only the first two are
		// returned.
		try {
			for (int i = 0; i < pmObjects.length(); i++) {
				PolicyModel model = new PolicyModel();
				JSONObject attributes = pmObjects.getJSONObject(i);
				model.setParamName(attributes.getString("paramName"));
				model.setParamValue(attributes.getString("paramValue"));
				model.setExpenseLimit(attributes.getString("expenseLimit"));
				model.setUnit(attributes.getString("unit"));
				model.setExpenseTypeName(attributes.getString("expenseTypeName"));
				model.setRoleType(attributes.getInt("roleType"));
				model.setServerId(attributes.getInt("id"));
				model.setExpenseTypeId(attributes.getJSONObject("expenseType").getInt("id"));
				JSONObject roleObject = attributes.getJSONObject("role");
				model.setRoleName(roleObject.getString("role"));
				model.setRoleId(roleObject.getInt("id"));
				modelList.add(model);
			}
		} catch (Exception e) {
			Log.d(TAG , Log.getStackTraceString(e));
		}
		return modelList;
	}
	
	/**
	 * Returns "waypoint_order" from the first element of "routes"; an empty routes array makes
	 * getJSONObject(0) throw JSONException to the caller.
	 */
	public static List<Integer> parseMapApiData(JSONObject jObject) throws JSONException {
		JSONArray routes = jObject.getJSONArray("routes");
		JSONObject routesJsonObject = routes.getJSONObject(0);
		JSONArray jArray = routesJsonObject.getJSONArray("waypoint_order");
		List<Integer> intList = new ArrayList<>(jArray.length());
		for (int i = 0; i < jArray.length(); i++) {
			// The cast requires each element to be held as an Integer; an element stored as any
			// other type throws ClassCastException.
			intList.add((int) jArray.get(i));
		}
		return intList;
	}
	
	/**
	 * Maps the whole object to ComplaintDetailsDTO; the result is null when Gson fails, so callers
	 * must check it.
	 */
	public static ComplaintDetailsDTO parseComplaintData(JSONObject jObject) throws JSONException{
		ComplaintDetailsDTO complaintDetailsDTO = null;
		try {
			// String.valueOf turns a null object into the text "null", which Gson maps to null
			// rather than throwing.
			complaintDetailsDTO = gson.fromJson(String.valueOf(jObject), ComplaintDetailsDTO.class);
		} catch (Exception e) {
			Log.d(TAG , Log.getStackTraceString(e));
		}
		return complaintDetailsDTO;
	}
	
	/**
	 * Unlike the other array parsers, this one returns null rather than an empty list when Gson
	 * fails.
	 */
	public static Collection<AttachmentDTO> parseAttachments(JSONArray jArray) throws JSONException{
		AttachmentDTO[] attachmentDTOs = null;
		try {
			attachmentDTOs = gson.fromJson(String.valueOf(jArray), AttachmentDTO[].class);
		} catch (Exception e) {
			Log.d(TAG , Log.getStackTraceString(e));
			return null;
		}
		
		return Arrays.asList(attachmentDTOs);
	}
	
	/**
	 * Same pattern for call history: a missing "ArrayList" key throws, and bad content yields an
	 * empty list.
	 */
	public static Collection<CallHistoryDTO> parseCallHistory(JSONObject jObject) throws JSONException {
		JSONArray array = jObject.getJSONArray("ArrayList");
		CallHistoryDTO[] callHistoryDTOs = null;
		try {
			callHistoryDTOs = gson.fromJson(array.toString(), CallHistoryDTO[].class);
		} catch (Exception e) {
			Log.d("VIVZ", Log.getStackTraceString(e));
			callHistoryDTOs = new CallHistoryDTO[0];
		}
		return Arrays.asList(callHistoryDTOs);
	}
	
	/**
	 * Same pattern for invoice ids, typed as List instead of Collection.
	 */
	public static List<InvoiceDTO> parseInvoiceIds(JSONObject jObject) throws JSONException {
		JSONArray array = jObject.getJSONArray("ArrayList");
		InvoiceDTO[] invoiceDTOs = null;
		try {
			invoiceDTOs = gson.fromJson(array.toString(), InvoiceDTO[].class);
		} catch (Exception e) {
			Log.d("VIVZ", Log.getStackTraceString(e));
			invoiceDTOs = new InvoiceDTO[0];
		}
		return Arrays.asList(invoiceDTOs);
	}
	
	/**
	 * Catches only JSONException, so a missing "invoice" key yields null, while a Gson failure
	 * propagates as an unchecked exception.
	 */
	public static Invoice parseInvoiceDetails(JSONObject jObject){
		Invoice invoice = null;
		try {
			JSONObject jsonObject = jObject.getJSONObject("invoice");
			invoice = gson.fromJson(jsonObject.toString(), Invoice.class);
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}
		return invoice;
	}

	/**
	 * Reads the "List" key instead of "ArrayList"; otherwise it behaves like the other array
	 * parsers.
	 */
	public static List<SupportIdsDTO> parseSupportIds(JSONObject jObject) throws JSONException{

		JSONArray jsonArray = jObject.getJSONArray("List");
		SupportIdsDTO[] supportedDTOs = null;
		try{
			supportedDTOs = gson.fromJson(jsonArray.toString(), SupportIdsDTO[].class);
		}catch(Exception e) {

			Log.d("VIVZ",Log.getStackTraceString(e));
			supportedDTOs = new SupportIdsDTO[0];
		}
		return Arrays.asList(supportedDTOs);
		}
}
