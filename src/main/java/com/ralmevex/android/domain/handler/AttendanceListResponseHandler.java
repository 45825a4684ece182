/*
 * Turns one attendance-details JSON reply into a local PunchAttendance row, merging with any
 * existing row that has the same server id. onResponse copies over whichever keys are present and
 * marks the record synced. It then either updates the matching local row, keeping that row's id
 * and punch-in times, or saves it as new. An update can also raise a local notification when the
 * status changes. processResponse and onErrorResponse only log.
 */
package com.ralmevex.android.domain.handler;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralmevex.android.domain.model.HandlerContext;
import com.ralmevex.android.domain.model.Notification;
import com.ralmevex.android.domain.model.PunchAttendance;
import com.ralmevex.android.domain.repository.AttendanceRepository;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.util.Log;
import com.ralmevex.android.util.NotificationType;
import com.ralmevex.android.util.NotificationUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class AttendanceListResponseHandler implements
        Response.ErrorListener, Response.Listener<JSONObject>, ResponseHandler {
    /**
     * Obtained once per handler object. onResponse uses the repository for the lookup and the
     * write, and the user service for the logged-in user in the notification checks.
     */
    AttendanceRepository attendanceRepository = AttendanceRepository.getInstance();

    UserService userService = UserServiceImpl.getInstance();

    private static String TAG = AttendanceListResponseHandler.class
            .getSimpleName();

    @Override
    public void processResponse(String request, HandlerContext context) {
        try {
            Log.d(TAG, "Response: " + request);

        } catch (Exception e) {

        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        System.out.print(error);
 		Log.e("Punch-attandence", "----"+error.getMessage());
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            // Every time value must match this day-month-year pattern with a 12-hour clock and an
            // AM/PM marker. A value that fails to parse throws, and the catch below drops the
            // whole record.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy hh:mm a");

            // Every key below is optional. An absent key leaves that field at whatever a new
            // PunchAttendance holds.
            JSONObject aObj = response.getJSONObject("AttendanceDetailsDTO");
            PunchAttendance a = new PunchAttendance();
            if (aObj.has("id")) {
                a.setServerId(aObj.getInt("id"));
            }
            if (aObj.has("punchInTime")) {
                a.setPunchTime(sdf.parse(aObj
                        .getString("punchInTime")));
            }
            if (aObj.has("actualPunchInTime")) {
                a.setActualPunchTime(sdf.parse(aObj
                        .getString("actualPunchInTime")));
            }

            if (aObj.has("longitude")) {
                a.setLongitude(aObj
                        .getDouble("longitude"));
            }

            if (aObj.has("latitude")) {
                a.setLatitude(aObj
                        .getDouble("latitude"));
            }

            if (aObj.has("punchType")) {
                a.setPunchType(aObj
                        .getString("punchType"));
            }
            if (aObj.has("punchInLocation")) {
                a.setLocation(aObj
                        .getString("punchInLocation"));
            }
            // These run after the plain longitude and latitude keys, so when both forms are
            // present the punch-in values win.
            if (aObj.has("punchInLongitude")) {
                a.setLongitude(aObj
                        .getDouble("punchInLongitude"));
            }

            if (aObj.has("punchInLatitude")) {
                a.setLatitude(aObj
                        .getDouble("punchInLatitude"));
            }
            if (aObj.has("punchOutLongitude")) {
                a.setPunchOutLongitude(aObj
                        .getDouble("punchOutLongitude"));
            }

            if (aObj.has("punchOutLatitude")) {
                a.setPunchOutLatitude(aObj
                        .getDouble("punchOutLatitude"));
            }
            if (aObj.has("punchOutTime")) {
                a.setPunchOutTime(sdf.parse(aObj
                        .getString("punchOutTime")));
            }
            if (aObj.has("actualPunchOutTime")) {
                a.setActualPunchOutTime(sdf.parse(aObj
                        .getString("actualPunchOutTime")));
            }
            if (aObj.has("imgUrl")) {
                a.setPunchAttendenceImgUrl(aObj
                        .getString("imgUrl"));
            }
            if (aObj.has("deviation")) {
                a.setPunchdeviation(aObj.getDouble("deviation"));
            }
            if (aObj.has("status")) {
                a.setPunchAttendanceStatus(aObj
                        .getString("status"));
            }
            if (aObj.has("cancellationReason")) {
                a.setPunchCancellationReason(aObj
                        .getString("cancellationReason"));
            }
            if (aObj.has("type")) {
                a.setPunchAttendanceType(aObj
                        .getString("type"));
            }
            if (aObj.has("approvedBy")) {
                a.setPunchApprovedBy(aObj
                        .getString("approvedBy"));
            }
            if (aObj.has("user")) {
                a.setPunchAttendanceUserId(aObj
                        .getInt("user"));
            }
            if (aObj.has("version")) {
                a.setVersion(aObj
                        .getInt("version"));
            }
            if (aObj.has("remarks")) {
                a.setPunchAttendanceRemarks(aObj
                        .getString("remarks"));
            }


            // Marking the object clean and stamping the sync time before storing means the saved
            // copy counts as matching the server.
            a.setSyncDateTime(new Date());
            a.setDirty(false);

            PunchAttendance punchInsByServerId = attendanceRepository.getPunchInsByServerId(a
                    .getServerId());
            // For a known server id, the local row's id, punch time and actual punch time replace
            // the server's values. A punch-out earlier than the kept punch time is dropped: a
            // local punch-in at 10:00 AM with a server punch-out at 9:00 AM stores a null
            // punch-out.
            if (punchInsByServerId != null) {
                a.setId(punchInsByServerId.getId());
                a.setPunchTime(punchInsByServerId.getPunchTime());
                a.setActualPunchTime(punchInsByServerId.getActualPunchTime());
                if(a.getPunchOutTime() != null && punchInsByServerId.getPunchTime().compareTo(a.getPunchOutTime()) > 0){
                    a.setPunchOutTime(null);
                }
                attendanceRepository.update(a);
                Log.e("TestLog", "Response updated serverid:" + a.getServerId() + " Version:" + a.getVersion());

                // Statuses are compared with the row as stored before this update. The logged-in
                // owner is notified only when the status changed to Approved or Rejected, in any
                // case; for example, Pending becoming Approved on their own record takes this
                // branch. Otherwise a user with role type 1 is notified about someone else's
                // record whose status is null or Pending, even when it did not change.
                if(a.getPunchAttendanceUserId() == userService.getLoggedInUser().getId() && a.getPunchAttendanceStatus() != null && !a.getPunchAttendanceStatus().equalsIgnoreCase(punchInsByServerId.getPunchAttendanceStatus()) && (a.getPunchAttendanceStatus().equalsIgnoreCase("Approved") || a.getPunchAttendanceStatus().equalsIgnoreCase("Rejected")))
                    NotificationUtil.sendNotification(new Notification(punchInsByServerId.getServerId(), NotificationType.ATTENDANCE_UPDATE,a.getPunchAttendanceStatus(),a.getPunchAttendanceUserId()));
                else if(  userService.getLoggedInUser().getRoleType() == 1 && userService.getLoggedInUser().getId() != a.getPunchAttendanceUserId() && (a.getPunchAttendanceStatus() == null || a.getPunchAttendanceStatus().equalsIgnoreCase("Pending")))
                    NotificationUtil.sendNotification(new Notification(punchInsByServerId.getServerId(), NotificationType.ATTENDANCE_UPDATE,"Attendance:"+a.getPunchAttendanceStatus(),a.getPunchAttendanceUserId()));

            }else {
                // Unseen server ids go through saveOrUpdate and raise no notification.
                attendanceRepository.saveOrUpdate(a);
                Log.e("TestLog", "Response recorded serverid:" + a.getServerId() + " Version:" + a.getVersion());
            }
        } catch (Exception e) {
            // String.valueOf makes sure the log call gets text even when the exception carries no
            // message.
            Log.e("Error", String.valueOf(e.getMessage()));
        }

    }
}
