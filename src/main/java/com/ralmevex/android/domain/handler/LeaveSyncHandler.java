/*
 * Syncs leave records from a server reply's "List" array, in the same way for a Volley JSON object
 * in onResponse and a raw string in processResponse. Each entry is looked up by its server id. A
 * leave that is not found goes to createLeave, and a known one goes to updateLeave only while its
 * stored status is "Pending". The service and repository singletons are fetched once per handler
 * instance.
 */
package com.ralmevex.android.domain.handler;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralmevex.android.domain.dto.LeaveDTO;
import com.ralmevex.android.domain.model.HandlerContext;
import com.ralmevex.android.domain.model.Leave;
import com.ralmevex.android.domain.repository.LeaveRepository;
import com.ralmevex.android.domain.service.LeaveService;
import com.ralmevex.android.domain.service.impl.LeaveServiceImpl;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeaveSyncHandler implements Response.Listener<JSONObject>,
		Response.ErrorListener, ResponseHandler {

	private List<LeaveDTO> modelList;
	LeaveService leaveService = LeaveServiceImpl.getInstance();

	LeaveRepository leaveRepository = LeaveRepository.getInstance();

	@Override
	public void processResponse(String response,
			HandlerContext handlerContext) {
		
		// Exceptions here are printed and end the loop at the failing entry.
		try {
			JSONObject jsonElement = new JSONObject(response);
			JSONArray jsonArray = jsonElement.getJSONArray("List");

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonobject = jsonArray.getJSONObject(i);
				int leaveServerId = jsonobject.getInt("id");
				Leave leave = leaveService.getLeaveByServerId(leaveServerId);

				if (leave == null) {
					createLeave(jsonobject);
				} else if (leave != null) {
					// Any other stored status keeps the local record unchanged, and a null status
					// throws, which ends the loop.
					if(leave.getLeaveStatus().equals("Pending"))
						updateLeave(jsonobject, leave);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Replaces user id, first name and status. The rejection reason changes only when
	 * rejectedRemarks is present. A missing required key prints the error and skips the update
	 * call.
	 */
	public void updateLeave(JSONObject jsonobject, Leave leave) {
		try {
			leave.setUsrId(jsonobject.getString("userId"));
			leave.setFirstName(jsonobject.getString("firstName"));
			leave.setLeaveStatus(jsonobject.getString("status"));
			if (jsonobject.has("rejectedRemarks"))
				leave.setRejectedReason(jsonobject.getString("rejectedRemarks"));
			leaveService.update(leave);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requires id, leaveToDate, status, leaveType, reason, leaveFromDate, userId, createdDate and
	 * firstName, and dates must match year-month-day. Any missing key or bad date stops before the
	 * save, so only this entry is lost.
	 */
	public void createLeave(JSONObject jsonobject) {
		Leave leave = new Leave();
		try {

			leave.setServerId(jsonobject.getInt("id"));
			leave.setDirty(false);
			DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
			DateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy");
			leave.setEndTime(inputFormat.parse(jsonobject
					.getString("leaveToDate")));

			leave.setLeaveStatus(jsonobject.getString("status"));

			leave.setLeaveType(jsonobject.getString("leaveType"));

			leave.setReason(jsonobject.getString("reason"));
			leave.setStartTime(inputFormat.parse(jsonobject
					.getString("leaveFromDate")));
			leave.setUsrId(jsonobject.getString("userId"));

			leave.setCreatedDate(inputFormat.parse(jsonobject.getString("createdDate")));

			leave.setFirstName(jsonobject.getString("firstName"));

			if (jsonobject.has("rejectedRemarks"))
				leave.setRejectedReason(jsonobject.getString("rejectedRemarks"));

			leaveService.save(leave);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {

	}

	@Override
	public void onResponse(JSONObject response) {
		// A null reply is skipped without logging, and a reply without "List" throws and is
		// printed.
		if(null !=response){
		try {
			JSONArray jsonArray = response.getJSONArray("List");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonobject = jsonArray.getJSONObject(i);
				int leaveServerId = jsonobject.getInt("id");
				Leave leave = leaveService.getLeaveByServerId(leaveServerId);

				if (leave == null) {
					createLeave(jsonobject);
				} else if (leave != null) {
					if(leave.getLeaveStatus().equals("Pending"))
						updateLeave(jsonobject, leave);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
	}
}
