/*
 * Handles the Volley JSON reply to an attendance approve or reject request. On responseCode 200
 * inside the wrapper object it finds the punch attendance by the returned server id and, if
 * present, clears its dirty flag and saves it. Errors and parse failures are only logged, and the
 * XML-based processResponse does nothing.
 */
package com.ralmevex.android.domain.handler;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralmevex.android.domain.model.HandlerContext;
import com.ralmevex.android.domain.model.PunchAttendance;
import com.ralmevex.android.domain.repository.AttendanceRepository;
import com.ralmevex.android.util.Log;

import org.json.JSONObject;

public class SaveApproveRejectAttendanceHandler implements Response.ErrorListener, Response.Listener<JSONObject>, ResponseHandler {

    private static AttendanceRepository attendanceRepository = AttendanceRepository.getInstance();

    @Override
    public void processResponse(String xml, HandlerContext handlerContext) {

    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // A network error only logs, so the punch record keeps its dirty flag.
        Log.e("=============================", volleyError.toString());
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                // The result is wrapped in a FieldEZResponse object. A missing key throws, and the
                // exception is logged below.
                jsonObject = jsonObject.getJSONObject("FieldEZResponse");
                if (jsonObject.getString("responseCode").equals("200")) {
                    int attendanceId = jsonObject.getInt("id");
                    // A punch that is not found locally is skipped without error.
                    final PunchAttendance punch = attendanceRepository.getPunchAttendanceByServerId(attendanceId, true, true);
                    if (punch != null) {
                        punch.setDirty(false);
                        attendanceRepository.update(punch);
                    }
                }
            } catch (Exception e) {
                Log.e("SaveApproveRejectAttendanceHandler", e.toString());
            }
        }
    }
}
