/*
 * Syncs leave records from a server reply whose "List" array holds one JSON object per leave. Both
 * entry points, onResponse for a Volley JSON reply and processResponse for a raw string, walk the
 * list and look each leave up by its server id. A leave that is not found goes to createLeave, and
 * a known one goes to updateLeave only while its stored status is "Pending". onResponse also
 * records each entry's server id in alLServerIdAfterSync. createLeave and updateLeave catch their
 * own errors, so one bad entry is skipped, whereas a failure in the loop itself stops the
 * remaining entries.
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

public class LeaveManagerSyncHandler implements Response.Listener<JSONObject>,
		Response.ErrorListener, ResponseHandler {

	private List<LeaveDTO> modelList;
	LeaveService leaveService = LeaveServiceImpl.getInstance();

	LeaveRepository leaveRepository = LeaveRepository.getInstance();

	/**
	 * onResponse fills this by list position. It is replaced by a larger array when the list has
	 * more than its current length of entries.
	 */
	int[] alLServerIdAfterSync = new int[1000];

	/**
	 * Same sync as onResponse, parsed from a raw string. Exceptions are printed as a stack trace.
	 */
	@Override
	public void processResponse(String response,
								HandlerContext handlerContext) {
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
					// Only leaves still "Pending" locally take server changes. A null stored
					// status throws and ends the loop.
					if (leave.getLeaveStatus().equals("Pending"))
						updateLeave(jsonobject, leave);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Overwrites user id, first name and status. The rejection reason changes only when
	 * rejectedRemarks is present, so an earlier reason survives otherwise. A missing userId,
	 * firstName or status prints the error and skips the update call.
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
	 * Builds a new leave from the entry and saves it. Every key except rejectedRemarks is
	 * required, and dates are parsed with the year-month-day pattern. A missing key or an
	 * unparsable date skips the save for this entry only.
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

		// A null response throws NullPointerException on the first call and is caught below, so
		// nothing is processed.
		try {
			JSONArray jsonArray = response.getJSONArray("List");
			if (jsonArray.length() > alLServerIdAfterSync.length)
				alLServerIdAfterSync = new int[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonobject = jsonArray.getJSONObject(i);
				int leaveServerId = jsonobject.getInt("id");
				// The array is never cleared, so slots past the current list's length keep ids
				// from earlier replies.
				alLServerIdAfterSync[i] = leaveServerId;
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
