/*
 * Turns a Volley JSON reminder into a reminder notification. It reads the ReminderMessageDTO
 * fields and finds the complaint by its server id. When the complaint is not stored locally, it
 * requests that complaint from the server instead. Otherwise it builds a REMINDER notification
 * from the local complaint. The string path through processResponse does nothing.
 */
package com.ralmevex.android.domain.handler;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralmevex.android.domain.model.Complaint;
import com.ralmevex.android.domain.model.HandlerContext;
import com.ralmevex.android.domain.model.Notification;
import com.ralmevex.android.domain.repository.ComplaintRepository;
import com.ralmevex.android.domain.service.ComplaintService;
import com.ralmevex.android.domain.service.impl.ComplaintServiceImpl;
import com.ralmevex.android.util.EventType;
import com.ralmevex.android.util.Log;
import com.ralmevex.android.util.NotificationType;
import com.ralmevex.android.util.NotificationUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RemainderSynchandler implements Response.ErrorListener,Response.Listener<JSONObject>,ResponseHandler{
	
    private static ComplaintService complaintService = null;
    private static ComplaintRepository complaintRepository = ComplaintRepository.getInstance();
    static {
        complaintService = ComplaintServiceImpl.getInstance();
    }
	@Override
	public void processResponse(String response, HandlerContext handlerContext) {
				
	}

	@Override
	public void onResponse(JSONObject response) {
		if(response!=null){
			try {
				// Any missing or mistyped key throws JSONException, which is printed, so no
				// notification or fetch happens.
				int id= response.getJSONObject("ReminderMessageDTO").getInt("id");
				String msg = response.getJSONObject("ReminderMessageDTO").getString("msg");
				String when = response.getJSONObject("ReminderMessageDTO").getString("when");	
				int call_Id= response.getJSONObject("ReminderMessageDTO").getInt("complaintId");
				Complaint complaint =null;
	    		complaint =complaintRepository.getByServerId(call_Id);
				
	    		// With no local complaint, no notification is shown here; the fetch passes a null
	    		// external id with the server id and the SEND_REMINDER event.
	    		if(complaint==null){
	    			complaintService.getComplaintFromServer(null, call_Id, true, EventType.SEND_REMINDER);
	    			return;
	    		}
	    		int token_Number = complaint.getId();
	    		String callId = complaint.getExternalId();
				NotificationType notificationType =  NotificationType.REMINDER;
				String customerName = complaint.getCustomerName();		
				// The local complaint id is the token number, and the message text comes from msg;
				// the complaint's external id, customer name and server id fill the rest.
				NotificationUtil.sendNotification(new Notification(token_Number,callId,notificationType,null,null,customerName,msg,complaint.getServerId(),EventType.SEND_REMINDER));
    			

			} catch (JSONException e) {
				ThrowableExtension.printStackTrace(e);
			}
	    		
		}
	}
	EventType eType;
	@Override
	public void onErrorResponse(VolleyError errorresponse) {
		// Errors are only logged; no complaint is fetched.
		Log.e("=============================", errorresponse.toString());		
	}

}
