/*
 * Marks local line items as synced when the server answers a bulk line-item request: onResponse
 * parses the JSON into DTOs and updates the matching stored item of the complaint given through
 * setComplaintId, which must be called first. The XML and error callbacks do no work.
 */
package com.ralmevex.android.domain.handler;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralmevex.android.domain.dto.ComplaintLineItemRequestDTO;
import com.ralmevex.android.domain.model.ComplaintLineItem;
import com.ralmevex.android.domain.model.HandlerContext;
import com.ralmevex.android.domain.repository.ComplaintLineItemRepository;
import com.ralmevex.android.util.JSONUtil;

import java.util.Collection;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ComplaintLineItemBulkHandler implements Response.ErrorListener,
Response.Listener<JSONObject>, ResponseHandler {
	
	private int complaintId;
	
	private static ComplaintLineItemRepository clr = ComplaintLineItemRepository
	.getInstance();
	
	
	
	public int getComplaintId() {
		return complaintId;
	}



	public void setComplaintId(int complaintId) {
		this.complaintId = complaintId;
	}



	@Override
	public void processResponse(String xml, HandlerContext handlerContext) {
		System.out.println(xml);
		
	}

	
	@Override
	public void onResponse(JSONObject jsonObject) {
		
		System.out.println(jsonObject);
		try {
			Collection<ComplaintLineItemRequestDTO> lineItemRequestDTOs = JSONUtil
					.parseLineItems(jsonObject);
			System.out.println(lineItemRequestDTOs);
			// Each DTO is matched by external id within complaintId, then the item is marked clean
			// and stamped.
			for (ComplaintLineItemRequestDTO w : lineItemRequestDTOs) {
				ComplaintLineItem lineItem = clr
						.getByExternalId(w.getExternalId(), complaintId);
				lineItem.setDirty(false);
				lineItem.setSyncDateTime(new Date());
				// Server id is filled only if unset: local 0 with DTO id 17 gives 17, while local
				// 9 stays 9.
				if (lineItem.getServerId() == 0) {
					lineItem.setServerId(w.getId());
				}
				clr.update(lineItem);
			}
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);;
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		
		
	}

}
