/*
 * Handles the JSON reply for one expense. It finds the local complaint by the reply's external id,
 * stores the manager's name on it, then inserts or refreshes each expense line item under that
 * complaint. onResponse drives the work and passes each item to setLineItem, which copies the
 * fields and saves the result. The two repositories are static singletons shared by all instances.
 * One try block wraps the whole reply, so a failure there drops every remaining item, while
 * setLineItem catches its own errors and loses only the item it was saving.
 */
package com.ralmevex.android.domain.handler;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralmevex.android.domain.model.Complaint;
import com.ralmevex.android.domain.model.ComplaintLineItem;
import com.ralmevex.android.domain.model.HandlerContext;
import com.ralmevex.android.domain.repository.ComplaintLineItemRepository;
import com.ralmevex.android.domain.repository.ComplaintRepository;
import com.ralmevex.android.util.DateUtil;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExpenseResponseHandler implements Response.Listener<JSONObject>,
		Response.ErrorListener, ResponseHandler {

	/**
	 * Fetched once when the class loads and shared by every handler instance; setLineItem also
	 * writes through it.
	 */
	private static ComplaintLineItemRepository lineItemRepository = ComplaintLineItemRepository
			.getInstance();

	private static ComplaintRepository compRepository = ComplaintRepository
			.getInstance();
	
	@Override
	public void onResponse(JSONObject response) {
		if (null != response) {
			try {
				// If "expense", "manager" or "expenseLineItems" is missing, a JSONException is
				// thrown and caught by the outer handler, so no line item is stored.
				JSONObject expense = response.getJSONObject("expense");
				String complId = expense.has("expenseExternalId") ? expense.getString("expenseExternalId") :"";
				Complaint complaint = compRepository.getComplaintByExternalId(complId);
				JSONObject manager = expense.getJSONObject("manager");
				// The complaint is saved only when the manager object carries a name; otherwise it
				// is left untouched here.
				if(manager.has("name")) {
					complaint.setManagerName(manager.getString("name"));
					compRepository.saveOrUpdate(complaint);
				}
				JSONArray jsonArray = expense
						.getJSONArray("expenseLineItems");

				// Each item is matched to a stored line item by its lineItemId, then inserted,
				// refreshed or skipped.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonobject = jsonArray.getJSONObject(i);
					Iterator<String> iterator = jsonobject.keys();
					while(iterator.hasNext()) {
						String key = iterator.next();
						System.out.println(key);
					}
					// An item without lineItemId is looked up with id 0.
					int lineItemId = jsonobject.has("lineItemId") ? jsonobject.getInt("lineItemId"):0;
					
					ComplaintLineItem clinr = lineItemRepository
							.getByServerId(lineItemId);
					if(clinr!=null)System.out.println("Clinr ="+ clinr);
					if (lineItemId != 0)
						clinr = lineItemRepository.getByServerId(lineItemId);
					// An existing item is overwritten only when the server's version is greater
					// than its stored version. setLineItem stores the "id" field as the server id,
					// not lineItemId.
					if (clinr != null) {
						// A missing version counts as 0. For example, an incoming version 3
						// against a stored 2 rewrites the item, while 2 against 2, or 1 against 2,
						// leaves it as is.
						if ((jsonobject.has("version") ? jsonobject.getInt("version") : 0) > clinr.getVersion())
							setLineItem(clinr, jsonobject, complaint);
					} else if (clinr == null) {
						// No stored match, so a fresh line item is filled and handed to the
						// repository.
						setLineItem(new ComplaintLineItem(), jsonobject,
								complaint);
					}
				}
			} catch (Exception e) {
				// Reaching here abandons every line item not yet processed in this reply.
				e.printStackTrace();
			}
		}

	}

	/**
	 * Copies the JSON fields onto lineItem, links it to the complaint's local id, and saves it
	 * with saveOrUpdate, so one method serves new and existing items. An absent key gets a
	 * default: empty string for text, 0 for numbers, false for deleted and null for updatedAt.
	 */
	public void setLineItem(ComplaintLineItem lineItem, JSONObject jsonobject,
			Complaint complaint) {
		try {
			// A null complaint throws here and is caught below, so nothing is saved for this item.
			lineItem.setComplaintId(complaint.getId());
			lineItem.setAttribute1(jsonobject.has("attribute1") ? jsonobject.getString("attribute1") : "");
			lineItem.setAttribute2(jsonobject.has("attribute2") ? jsonobject.getString("attribute2") : "");
			lineItem.setAttribute3(jsonobject.has("attribute3") ? jsonobject.getString("attribute3") : "");
			lineItem.setAttribute4(jsonobject.has("attribute4") ? jsonobject.getString("attribute4") : "");
			lineItem.setAttribute5(jsonobject.has("attribute5") ? jsonobject.getString("attribute5") : "");
			lineItem.setAttribute6(jsonobject.has("attribute6") ? jsonobject.getString("attribute6") : "");
			lineItem.setAttribute7(jsonobject.has("attribute7") ? jsonobject.getString("attribute7") : "");
			lineItem.setAttribute8(jsonobject.has("attribute8") ? jsonobject.getString("attribute8") : "");
			lineItem.setAttribute9(jsonobject.has("attribute9") ? jsonobject.getString("attribute9") : "");
			lineItem.setAttribute10(jsonobject.has("attribute10")?jsonobject.getString("attribute10") : "");
			lineItem.setAttribute11(jsonobject.has("attribute11")?jsonobject.getString("attribute11") : "");
			lineItem.setAttribute12(jsonobject.has("attribute12")?jsonobject.getString("attribute12") : "");
			lineItem.setAttribute13(jsonobject.has("attribute13")?jsonobject.getString("attribute13") : "");
			lineItem.setAttribute14(jsonobject.has("attribute14")?jsonobject.getString("attribute14") : "");
			lineItem.setAttribute15(jsonobject.has("attribute15")?jsonobject.getString("attribute15") : "");
			lineItem.setAttribute16(jsonobject.has("attribute16")?jsonobject.getString("attribute16") : "");
			lineItem.setAttribute17(jsonobject.has("attribute17")?jsonobject.getString("attribute17") : "");
			lineItem.setAttribute18(jsonobject.has("attribute18")?jsonobject.getString("attribute18") : "");
			lineItem.setAttribute19(jsonobject.has("attribute19")?jsonobject.getString("attribute19") : "");
			lineItem.setAttribute20(jsonobject.has("attribute20")?jsonobject.getString("attribute20") : "");
			lineItem.setAttribute21(jsonobject.has("attribute21")?jsonobject.getString("attribute21") : ""); 
			lineItem.setAttribute22(jsonobject.has("attribute22")?jsonobject.getString("attribute22") : "");
			lineItem.setAttribute23(jsonobject.has("attribute23")?jsonobject.getString("attribute23") : "");
			lineItem.setAttribute24(jsonobject.has("attribute24")?jsonobject.getString("attribute24") : "");
			lineItem.setAttribute25(jsonobject.has("attribute25")?jsonobject.getString("attribute25") : "");
			lineItem.setExternalId(jsonobject.has("externalId") ? jsonobject.getString("externalId"): "");
			lineItem.setVersion(jsonobject.has("version") ? jsonobject.getInt("version") : 0);
			lineItem.setServerId(jsonobject.has("id") ? jsonobject.getInt("id") : 0);
			lineItem.setQuantity(jsonobject.has("quantity") ? jsonobject.getString("quantity") : "");
			lineItem.setType(jsonobject.has("type") ?  jsonobject.getString("type") : "");
			lineItem.setUnit(jsonobject.has("unit") ? jsonobject.getString("unit") : "");
			// Converted with DateUtil.stringToLongDateTime; if that throws, the item is not saved.
			lineItem.setUpdatedAt(jsonobject.has("updatedAt") ? DateUtil.stringToLongDateTime(jsonobject.getString("updatedAt")): null);
			lineItem.setDeleted(jsonobject.has("deleted") ? jsonobject.getBoolean("deleted"): false);
			lineItem.setProductId(jsonobject.has("productId") ? jsonobject.getInt("productId"): 0);
			
			// Reached only after every field copied without error, so this call never writes a
			// partly copied item.
			lineItemRepository.saveOrUpdate(lineItem);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onErrorResponse(VolleyError error) {

	}

	@Override
	public void processResponse(String response, HandlerContext handlerContext) {
		
	}

}
