/*
 * Singleton that records punch attendance locally through AttendanceRepository and talks to the
 * attendance server in two ways. Punches are posted through HttpConnector with
 * PunchResponseHandler. Attendance id lists, single attendance details and approval status updates
 * are queued as Volley JsonObjectRequests whose success and error both go to the named handler.
 * Each Volley call needs a logged-in SessionManager session and builds its URL from the session
 * environment plus the logged-in user's encoded external id and server password as apiKey and
 * apiToken.
 */
package com.ralmevex.android.domain.service.impl;

import com.android.volley.toolbox.JsonObjectRequest;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralmevex.android.SessionManager;
import com.ralmevex.android.domain.handler.AttendanceListResponseHandler;
import com.ralmevex.android.domain.handler.AttendanceListVersionResponseHandler;
import com.ralmevex.android.domain.handler.PunchResponseHandler;
import com.ralmevex.android.domain.handler.SaveApproveRejectAttendanceHandler;
import com.ralmevex.android.domain.model.HandlerContext;
import com.ralmevex.android.domain.model.LocationStore;
import com.ralmevex.android.domain.model.PunchAttendance;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.repository.AttendanceRepository;
import com.ralmevex.android.domain.service.AttendanceService;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.http.VolleyQueue;
import com.ralmevex.android.util.Constants;
import com.ralmevex.android.util.HttpConnector;
import com.ralmevex.mobile.ApplicationContext;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceServiceImpl implements AttendanceService {

    /**
     * Static but assigned by the private constructor, so it is set only once getInstance has
     * created the singleton.
     */
    private static UserService userService = null;
    private static AttendanceService attendanceService = null; // Singleton
    AttendanceRepository attendanceRepository = null;
    /**
     * Built on the application context; every Volley method checks it for a logged-in session
     * before sending anything.
     */
    private SessionManager session = null;

    private AttendanceServiceImpl() {
        this.session = new SessionManager(ApplicationContext.getContext());
        this.attendanceRepository = AttendanceRepository.getInstance();
        userService = UserServiceImpl.getInstance();
    }

    public static AttendanceService getInstance() {
        if (attendanceService == null)
            attendanceService = new AttendanceServiceImpl();
        return attendanceService;
    }

    @Override
    public PunchAttendance getByPunchStatus(String status) {
        return attendanceRepository.getByPunchType(status);
    }

    @Override
    public void saveAttendanceToServer(PunchAttendance attendance) {
        // Only posts the punch; nothing is written locally here, so a local copy needs a separate
        // call to save.
        HandlerContext context = new HandlerContext(new PunchResponseHandler(), attendance, Constants.getUrlToPostPunchInfo(), Constants.HttpType.POST);
        HttpConnector connector = new HttpConnector();
        connector.postData(context);
    }

    @Override
    public void save(PunchAttendance attendance) {
        attendanceRepository.saveOrUpdate(attendance);
    }

    @Override
    public List<PunchAttendance> getPreviousDayPunches() {
        return attendanceRepository.getPreviousDayPunches();
    }

    @Override
    public boolean isPunched(LocationStore u) {
        return attendanceRepository.isPunched(u);
    }

    @Override
    public boolean getPunchForDay(Date c) {
        // Truncates the moment to midnight in the default time zone so the repository lookup
        // covers the whole day, e.g. 14:35:20.123 becomes 00:00:00.000 of the same date.
        Calendar cal = Calendar.getInstance();
        cal.setTime(c);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        Date date = cal.getTime();
        return attendanceRepository.getPunchForDate(date);
    }

    @Override
    public PunchAttendance getLastPunchForTheDay() {
        return attendanceRepository.getLastPunchForTheDay();
    }

    @Override
    public boolean getUserAttendanceIds(Date date) {
        if (session != null && session.isLoggedIn()) {
            User loggedInUser = userService.getLoggedInUser();
            // The pattern gives eight digits, year then month then day, which form the last path
            // segment of the listId URL.
            SimpleDateFormat sd = new SimpleDateFormat("yyyyMMdd");
            String date_for_attendance = sd.format(date);
            String attendanceURL = session.getEnvironment() + "api/attendance/listId/" + date_for_attendance + "?apiKey=" + Constants.getEncoded(loggedInUser.getExternalId()) + "&apiToken=" + Constants.getEncoded(loggedInUser.getServerPassword());
            // Method 0 is Volley's GET; the URL doubles as the queue tag, and two separate handler
            // instances serve as success and error listeners.
            JsonObjectRequest postRequest = new JsonObjectRequest(0,
                    attendanceURL,
                    new AttendanceListVersionResponseHandler(), new AttendanceListVersionResponseHandler());
            VolleyQueue.getInstance().addToRequestQueue(postRequest, attendanceURL);
        }
        // Returns false in every case, including after a request is queued; the ids reach the app
        // only through AttendanceListVersionResponseHandler.
        return false;
    }

    @Override
    public PunchAttendance getLastPunchForThePreviousDay() {
        return attendanceRepository.getLastPunchForThePreviousDay();
    }

    @Override
    public void getUserAttendanceDetailById(int id) {
        if (session != null && session.isLoggedIn()) {
            User loggedInUser = userService.getLoggedInUser();
            // Follows the same GET pattern as the id list, with the attendance id as the final
            // path segment; nothing is sent when no one is logged in.
            String AttendanceListURL = session.getEnvironment() + "api/attendance/" + id + "?apiKey=" + Constants.getEncoded(loggedInUser.getExternalId()) + "&apiToken=" + Constants.getEncoded(loggedInUser.getServerPassword());
            JsonObjectRequest postRequest = new JsonObjectRequest(0,
                    AttendanceListURL,
                    new AttendanceListResponseHandler(), new AttendanceListResponseHandler());
            VolleyQueue.getInstance().addToRequestQueue(postRequest, AttendanceListURL);
        }
    }

    @Override
    public void saveApprovalToServer(PunchAttendance attendance) {
        if (session != null && session.isLoggedIn()) {
            User loggedInUser = userService.getLoggedInUser();
            String AttendanceAPI = session.getEnvironment() + "api/attendance/statusUpdate?apiKey=" + Constants.getEncoded(loggedInUser.getExternalId()) + "&apiToken=" + Constants.getEncoded(loggedInUser.getServerPassword());
            String result = "";
            JSONObject jsonObject = new JSONObject();
            // If a put throws, the exception is logged and the request still goes out with
            // whichever fields were already added.
            try {
                jsonObject.put("id", attendance.getServerId());
                jsonObject.put("status", attendance.getPunchAttendanceStatus());
                jsonObject.put("updatedBy", loggedInUser.getId());
                jsonObject.put("cancellationReason", attendance.getPunchCancellationReason());
                // remarks is always sent as the fixed text shown, not taken from the attendance.
                jsonObject.put("remarks", "remarks");
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
            // Wraps the status object under an attendanceStatus key, e.g.
            // {"attendanceStatus":{"id":...,"status":...}}.
            result = "{\"attendanceStatus\":" + jsonObject.toString() + "}";
            // Method 2 is Volley's PUT, so the wrapped JSON string is sent as the request body.
            JsonObjectRequest postRequest = new JsonObjectRequest(2,
                    AttendanceAPI,
                    result,
                    new SaveApproveRejectAttendanceHandler(), new SaveApproveRejectAttendanceHandler());
            VolleyQueue.getInstance().addToRequestQueue(postRequest, AttendanceAPI);
        }
    }

}
