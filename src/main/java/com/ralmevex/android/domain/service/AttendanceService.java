/*
 * Contract for punch-attendance records: saving them locally and to the server, and finding
 * punches by status, by day or for the previous day. It also checks whether a location or a date
 * already has a punch. The interface does not fix any order of calls.
 */
package com.ralmevex.android.domain.service;

import com.ralmevex.android.domain.model.LocationStore;
import com.ralmevex.android.domain.model.PunchAttendance;

import java.util.Date;
import java.util.List;

public interface AttendanceService {

    void save(PunchAttendance punchAttendance);

    void saveAttendanceToServer(PunchAttendance punchAttendance);

    void getUserAttendanceDetailById(int id);

    PunchAttendance getByPunchStatus(String punchStatus);

    boolean isPunched(LocationStore locationStore);

    boolean getUserAttendanceIds(Date atendDate);

    PunchAttendance getLastPunchForTheDay();

    PunchAttendance getLastPunchForThePreviousDay();

    void saveApprovalToServer(PunchAttendance punchAttendanceModel);

    List<PunchAttendance> getPreviousDayPunches();

    boolean getPunchForDay(Date date);
}
