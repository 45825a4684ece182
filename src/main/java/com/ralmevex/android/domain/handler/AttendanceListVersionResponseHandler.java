/*
 * Receives a JSON list of attendance id and version pairs and asks for full details of each record
 * whose local copy is out of step. Each pair is checked through the repository. When it differs,
 * the attendance service is asked to fetch that record by id.
 */
package com.ralmevex.android.domain.handler;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralmevex.android.domain.dto.AttendanceVersionDTO;
import com.ralmevex.android.domain.model.HandlerContext;
import com.ralmevex.android.domain.repository.AttendanceRepository;
import com.ralmevex.android.domain.service.AttendanceService;
import com.ralmevex.android.domain.service.impl.AttendanceServiceImpl;
import com.ralmevex.android.util.JSONUtil;
import com.ralmevex.android.util.Log;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONObject;

public class AttendanceListVersionResponseHandler implements
		Response.ErrorListener, Response.Listener<JSONObject>, ResponseHandler {
    private AttendanceService attendanceService;

	@Override
	public void processResponse(String request, HandlerContext context) {
		try {
			Log.d("TestLog", "Response: " + request);

		} catch (Exception e) {

		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		System.out.print(error);
	}

	@Override
	public void onResponse(JSONObject response) {
		try {
            // The service is assigned here on each reply, so the field stays null until the first
            // onResponse call.
            attendanceService = AttendanceServiceImpl.getInstance();
			AttendanceRepository attendanceRepository = AttendanceRepository.getInstance();

            Collection<AttendanceVersionDTO> pids = new ArrayList<AttendanceVersionDTO>();
            pids = JSONUtil
                    .parseAttendanceVersionId(response);

            if (pids.size() > 0) {
                for (AttendanceVersionDTO attendanceVersionDTO : pids) {
					Log.e("TestLog","Response id: " + attendanceVersionDTO.getId());
					Log.e("TestLog","Response version: "+ attendanceVersionDTO.getVersion());

					boolean attendanceVersionDiff = attendanceRepository
							.getAttendanceVersionDiff(attendanceVersionDTO.getId(), attendanceVersionDTO.getVersion());
					// An exception on any id ends the loop, so later ids in the same list are not
					// checked.
					if(attendanceVersionDiff){
						attendanceService.getUserAttendanceDetailById(attendanceVersionDTO.getId());
					}
                }
            }

		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}

	}
}
