package com.ralmevex.android.domain.handler;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralmevex.android.domain.model.Complaint;
import com.ralmevex.android.domain.model.ComplaintLineItem;
import com.ralmevex.android.domain.model.HandlerContext;
import com.ralmevex.android.domain.repository.ComplaintLineItemRepository;
import com.ralmevex.android.domain.repository.ComplaintRepository;
import com.ralmevex.android.util.Log;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Takes the server's reply to an expense that ComplaintServiceImpl.saveExpenseToServer sent: on
 * responseCode 200 the stored expense keeps the server's id, version and total (attribute6, as the
 * expense list has it) and is no longer dirty; its lines take their server ids from the reply's
 * responseContent (externalId and id of each), so that a later fetch of the expense matches them.
 * An error leaves it dirty, so the next sync sends it again.
 */
public class ExpenseCreateResponseHandler implements Response.ErrorListener, Response.Listener<JSONObject>, ResponseHandler {

	private static final String TAG = ExpenseCreateResponseHandler.class.getSimpleName();
	private static ComplaintRepository complaintRepository = ComplaintRepository.getInstance();
	private static ComplaintLineItemRepository lineItemRepository = ComplaintLineItemRepository.getInstance();

	/** The expense as it was sent; its row is read again when the reply comes. */
	private final Complaint expense;

	public ExpenseCreateResponseHandler(Complaint expense) {
		this.expense = expense;
	}

	@Override
	public void onErrorResponse(VolleyError volleyError) {
		Log.e(TAG, "Expense " + expense.getExternalId() + " not saved: " + volleyError);
	}

	@Override
	public void onResponse(JSONObject response) {
		JSONObject reply = response.optJSONObject("FieldEZResponse");
		Complaint stored = complaintRepository.getById(expense.getId());
		if (reply != null && reply.optInt("responseCode") == 200 && stored != null) {
			stored.setServerId(reply.optInt("id"));
			stored.setVersion(reply.optInt("version"));
			stored.setAttribute6(reply.optString("totalAmount", stored.getAttribute6()));
			JSONArray lines = reply.optJSONArray("responseContent");
			for (int i = 0; lines != null && i < lines.length(); i++) {
				ComplaintLineItem line = lineItemRepository.getByExternalId(lines.optJSONObject(i).optString("externalId"), stored.getId());
				if (line != null) {
					line.setServerId(lines.optJSONObject(i).optInt("id"));
					lineItemRepository.update(line);
				}
			}
			stored.setSyncDateTime(new Date());
			stored.setDirty(false);
			complaintRepository.update(stored);
		}
	}

	@Override
	public void processResponse(String response, HandlerContext requestContext) {
		
	}

}
