/*
 * Reads and updates the locally stored punch-in and punch-out attendance records through ORMLite,
 * using one lazily created repository instance. Many lookups take midnight of the current day from
 * the device clock and compare punchTime against it. They add some mix of these filters: the dirty
 * flag, which separates unsynced from synced rows; leaving out version -1 rows; and the logged-in
 * user's id, read from a shared static UserService. Other lookups run raw SQL with dates inlined
 * as text, and the attendance listings join user to punchattendance and map 26 positional columns
 * into AttendanceDTO through an inner row mapper. Database errors are caught and logged or
 * printed, so callers get null or false instead of an SQLException. getCombinedRecordOfTheDay
 * builds on getLatestByPunchType to merge the day's latest IN and OUT into one record.
 */
package com.ralmevex.android.domain.repository;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.ralmevex.android.domain.dto.AttendanceDTO;
import com.ralmevex.android.domain.model.LocationStore;
import com.ralmevex.android.domain.model.PunchAttendance;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.util.DateUtil;
import com.ralmevex.android.util.Log;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * The constructor is private, so instances come only from getInstance. PunchAttendance.class is
 * handed to BaseRepository, and every query here gets its DAO through getDao(type).
 */
public class AttendanceRepository extends BaseRepository<PunchAttendance> {

    /**
     * Set on the first getInstance call and then shared by every caller for the life of the
     * process.
     */
    private static AttendanceRepository attendanceRepository;
    private static final String TAG = AttendanceRepository.class.getSimpleName();

    /**
     * Resolved once when the class loads. Every per-user filter and both raw SQL builders call
     * getLoggedInUser() on it at call time, so results follow whoever is logged in at that moment.
     */
    private static UserService userService = UserServiceImpl.getInstance();

    private AttendanceRepository() {
        super(PunchAttendance.class);
    }

    /**
     * Lazy creation with no locking: the first call builds the instance and later calls return
     * that same object.
     */
    public static AttendanceRepository getInstance() {

        if (attendanceRepository == null) {
            attendanceRepository = new AttendanceRepository();
        }
        return attendanceRepository;

    }

    /**
     * Returns the latest row of the given type for the logged-in user with punchTime at or after
     * today's local midnight. Returns null when nothing matches or the query throws SQLException.
     * A null logged-in user makes getId() throw NullPointerException, which the catch does not
     * handle. Version -1 rows are not left out here, unlike in getLastPunchForTheDay.
     */
    public PunchAttendance getByPunchType(String punchType) {
        PunchAttendance punchAttendance = null;

        Calendar c = Calendar.getInstance();
        int currentYear = c.get(Calendar.YEAR);
        int currentDate = c.get(Calendar.DAY_OF_MONTH);
        int currentMonth = c.get(Calendar.MONTH);
        // Calendar.MONTH is zero-based and is passed through unchanged, and this constructor
        // zeroes seconds and milliseconds. At 14:37 on 5 March this yields 5 March 00:00:00.000 in
        // the device's time zone.
        Date beginTime = new GregorianCalendar(currentYear, currentMonth, currentDate, 00, 00).getTime();

        try {
            QueryBuilder<PunchAttendance, Integer> statementBuilder = getDao(type).queryBuilder();
            statementBuilder.where().eq("punchType", punchType).and().ge("punchTime", beginTime).and()
                    .eq("punchAttendanceUserId", userService.getLoggedInUser().getId());
            // false means descending, so queryForFirst picks the most recent punch.
            statementBuilder.orderBy("punchTime", false);
            punchAttendance = statementBuilder.queryForFirst();
        } catch (SQLException exception) {
            Log.e(TAG, "exception", exception);
        }
        return punchAttendance;
    }

    /**
     * Returns null before any query runs when there is no logged-in user or the id is 0 or below.
     */
    public PunchAttendance getLastPunchForTheDay() {

        Calendar c = Calendar.getInstance();
        int currentYear = c.get(Calendar.YEAR);
        int currentDate = c.get(Calendar.DAY_OF_MONTH);
        int currentMonth = c.get(Calendar.MONTH);
        Date beginTime = new GregorianCalendar(currentYear, currentMonth, currentDate, 00, 00).getTime();

        try {
            if (null != userService.getLoggedInUser() && userService.getLoggedInUser().getId() > 0) {
                QueryBuilder<PunchAttendance, Integer> statementBuilder = getDao(type).queryBuilder();
                // Any punch type qualifies, and version -1 rows are skipped. With an IN at 09:00
                // and an OUT at 18:00 today, the OUT row is returned.
                statementBuilder.where().ge("punchTime", beginTime).and()
                        .ne("version", -1).and()
                        .eq("punchAttendanceUserId", userService.getLoggedInUser().getId());
                statementBuilder.orderBy("punchTime", false);
                return statementBuilder.queryForFirst();
            }
        } catch (SQLException exception) {
            Log.e(TAG, "exception", exception);
        }


        return null;
    }


    /**
     * Returns synced (dirty false) IN punches since today's midnight for every user, not only the
     * logged-in one, in whatever order the database gives. Returns null on SQLException.
     */
    public List<PunchAttendance> getAllPunchForTheDay() {
        List<PunchAttendance> punchAttendance = null;

        Calendar c = Calendar.getInstance();
        int currentYear = c.get(Calendar.YEAR);
        int currentDate = c.get(Calendar.DAY_OF_MONTH);
        int currentMonth = c.get(Calendar.MONTH);
        Date beginTime = new GregorianCalendar(currentYear, currentMonth, currentDate, 00, 00).getTime();
        try {
            QueryBuilder<PunchAttendance, Integer> statementBuilder = getDao(type).queryBuilder();
            // Neither the user nor the version is filtered here.
            statementBuilder.where().ge("punchTime", beginTime).and().eq(
                    "dirty", false).and().eq("punchType", "IN");
            punchAttendance = statementBuilder.query();
        } catch (SQLException exception) {
            Log.e(TAG, "exception", exception);
        }

        return punchAttendance;
    }

    /**
     * Only an upper bound is set, so synced punches from every earlier day match, for every user.
     * Today's punches are left out because the comparison with midnight is strict.
     */
    public List<PunchAttendance> getPreviousDayPunches() {
        List<PunchAttendance> punchAttendance = null;

        Calendar c = Calendar.getInstance();
        int currentYear = c.get(Calendar.YEAR);
        int currentDate = c.get(Calendar.DAY_OF_MONTH);
        int currentMonth = c.get(Calendar.MONTH);
        Date beginTime = new GregorianCalendar(currentYear, currentMonth, currentDate, 00, 00).getTime();
        try {
            QueryBuilder<PunchAttendance, Integer> statementBuilder = getDao(type).queryBuilder();
            statementBuilder.where().eq("dirty", false).and().lt(
                    "punchTime", beginTime);
            punchAttendance = statementBuilder.query();
        } catch (SQLException exception) {
            Log.e(TAG, "exception", exception);
        }

        return punchAttendance;
    }

    /**
     * The day comes from the location's own timestamp, not from the device clock, so a location
     * recorded late yesterday is checked against yesterday's punches.
     */
    public boolean isPunched(LocationStore attendanceLocation) {

        Date date = attendanceLocation.getLocationDateTime();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int currentYear = cal.get(Calendar.YEAR);
        int currentDay = cal.get(Calendar.DAY_OF_MONTH);
        int currentMonth = cal.get(Calendar.MONTH);

        // Midnight at the start of the location's day. The end bound below passes currentDay + 1,
        // which the lenient calendar normalises: day 32 of January becomes 1 February, and day 32
        // of December becomes 1 January of the next year.
        Date dayBeginTime = new GregorianCalendar(currentYear, currentMonth, currentDay, 00, 00).getTime();

        Log.d(TAG, "Days Begin Time : " + dayBeginTime);

        // This end bound is midnight at the start of the next day and is compared with <, so
        // every punch of the day falls inside it.
        Date dayEndTime = new GregorianCalendar(currentYear, currentMonth, currentDay + 1, 00, 00).getTime();

        Log.d(TAG, "Days End Time : " + dayEndTime);

        // Stays false unless the query returns a row, so a SQLException also reads as not punched
        // in.
        boolean result = false;

        // The max() subqueries are bounded only by the day's end, not its start, so punches from
        // earlier days count toward the latest IN and the latest OUT. Each condition takes only
        // the logged-in user's punches. Dates are inlined as quoted DateUtil text, so every
        // comparison relies on the stored punchTime ordering the same way as that text.
        try {

            // An IN punch that day up to the given time, while there is no OUT that day
            // or the latest IN is later than the latest OUT
            String query = "select * from punchattendance where punchType = 'IN' " +
                    "and punchTime <= " + "'" + DateUtil.getDbDateTimeToString(date) + "'" + " " +
                    "and punchTime >= " + "'" + DateUtil.getDbDateTimeToString(dayBeginTime) + "'" + " " +
                    "and punchTime < " + "'" + DateUtil.getDbDateTimeToString(dayEndTime) + "'" + " " +
                    "and punchAttendanceUserId = ? " +
                    "and (0 = (select count(*) from punchattendance p3 where p3.punchType = 'OUT' and " +
                    "p3.punchTime >= " + "'" + DateUtil.getDbDateTimeToString(dayBeginTime) + "'" +
                    " and p3.punchTime < " + "'" + DateUtil.getDbDateTimeToString(dayEndTime) + "'" +
                    " and p3.punchAttendanceUserId = ?)" +
                    " OR exists (select 1 from punchattendance p2 where " +
                    "(select max(punchTime) from punchattendance  where  punchType = 'IN'  and punchTime < " + "'" + DateUtil.getDbDateTimeToString(dayEndTime) + "'" +
                    " and punchAttendanceUserId = ?)" +
                    " > (select max(punchTime) from punchattendance  where  punchType = 'OUT'  " +
                    "and punchTime < " + "'" + DateUtil.getDbDateTimeToString(dayEndTime) + "'" +
                    " and punchAttendanceUserId = ?)))";

            // Any returned row means punched in; the row contents are never read. Only the
            // logged-in user's punches count.
            String userId = String.valueOf(userService.getLoggedInUser().getId());
            // The four userId arguments bind the four ? placeholders in order: the main query, the
            // OUT count, the latest-IN subquery and the latest-OUT subquery, so adding a
            // placeholder needs another argument. The max() subqueries are capped by the day's
            // end, not by the location time. For IN 09:00, OUT 13:00 and IN 14:00, a check at
            // 10:00 finds the 09:00 IN, counts one OUT that day, compares 14:00 > 13:00 and
            // answers true.
            GenericRawResults<String[]> queryResult = getDao(
                    type).queryRaw(query, userId, userId, userId, userId);

            // If no OUT exists before the day's end, the latest-OUT max() is NULL and the
            // comparison fails, but the OUT count for that day is then 0, so the first branch
            // decides.
            if (queryResult != null) {
                // getResults reads every row into memory, although only whether the list is empty
                // is checked.
                List<String[]> rows = queryResult.getResults();
                if (rows != null && rows.size() > 0) {
                    result = true;
                }
            }

        } catch (SQLException exception) {
            Log.e(TAG, "exception", exception);
        }

        return result;

    }

    /**
     * Returns true when any row, from any user, has an actualPunchTime on the same calendar day as
     * date. The database's date() drops the time of day on both sides, so 5 March 08:00 and 5
     * March 23:59 match. It filters on actualPunchTime, where the other day queries use punchTime.
     * Returns false when nothing matches or on SQLException.
     */
    public boolean getPunchForDate(Date date) {

        boolean result = false;

        try {

            String query = "select * from punchattendance where date(actualPunchTime)=date('"
                    + DateUtil.getDbDateTimeToString(date) + "')";
            GenericRawResults<String[]> queryResult = getDao(
                    type).queryRaw(query);

            if (queryResult != null) {
                List<String[]> rows = queryResult.getResults();
                if (rows != null && rows.size() > 0) {
                    result = true;
                }
            }
        } catch (SQLException exception) {
            Log.e(TAG, "exception", exception);
        }

        return result;

    }

    /**
     * Finds the most recent synced (dirty false) row for the server id, skipping version -1 rows.
     * Returns null when none matches or on SQLException.
     */
    public PunchAttendance getPunchInsByServerId(int serverId) {

        PunchAttendance punchAttendanceIn = null;
        try {
            QueryBuilder<PunchAttendance, Integer> statementBuilder = getDao(type).queryBuilder();
            statementBuilder.where().eq("serverId", serverId).and().eq(
                    "dirty", false).and().ne("version", -1);
            statementBuilder.orderBy("punchTime", false);
            punchAttendanceIn = statementBuilder.queryForFirst();
        } catch (SQLException exception) {
            Log.e(TAG, "exception", exception);
        }

        return punchAttendanceIn;
    }

    /**
     * When checkDirty is false, isDirty is ignored and only serverId is matched. No ordering is
     * set, so when several rows share the serverId, which one comes first is up to the database.
     */
    public PunchAttendance getPunchAttendanceByServerId(int serverId, boolean isDirty, boolean checkDirty) {
        PunchAttendance punchAttendance = null;

        try {

            QueryBuilder<PunchAttendance, Integer> statementBuilder = getDao(type).queryBuilder();

            if (checkDirty) {
                statementBuilder.where().eq("serverId", serverId).and().eq(
                        "dirty", isDirty);
            } else {
                statementBuilder.where().eq("serverId", serverId);
            }

            punchAttendance = statementBuilder.queryForFirst();

        } catch (SQLException exception) {
            Log.e(TAG, "exception", exception);
        }

        return punchAttendance;
    }

    /**
     * Every non-version -1 row of the given user, newest punchTime first. The catch takes any
     * Exception, not only SQLException, so any failure yields null and not an empty list.
     */
    public List<PunchAttendance> getUsersAttendanceHistory(int userId) {

        List<PunchAttendance> punchAttendanceList = null;
        try {
            QueryBuilder<PunchAttendance, Integer> statementBuilder = getDao(type).queryBuilder();

            statementBuilder.where().eq(
                    "punchAttendanceUserId", userId).and().ne("version", -1);
            statementBuilder.orderBy("punchTime", false);
            punchAttendanceList = statementBuilder.query();

        } catch (Exception exception) {
            Log.e(TAG, "exception", exception);
        }

        return punchAttendanceList;
    }


    /**
     * Runs the logged-in user's one-day join and keeps only the first mapped row, which the
     * descending punchTime order makes the latest punch that day. Because of the left outer join,
     * a user with no punch that day still yields one row with no punch values. Returns null on
     * SQLException.
     */
    public AttendanceDTO getManagerData(Date date) {
        AttendanceDTO attendanceDTO = null;
        try {
            GenericRawResults<AttendanceDTO> genericRawResults =
                    getDao(type)
                            .queryRaw(getManagerSQLQuery(date), new AttendanceListRowMapper());
            attendanceDTO = genericRawResults.getFirstResult();

        } catch (SQLException exception) {
            android.util.Log.e(TAG, "exception", exception);
        }
        return attendanceDTO;
    }

    /**
     * Selects 26 columns whose order must match the indices in AttendanceListRowMapper. Inserting
     * or moving a column shifts every later value into the wrong AttendanceDTO argument.
     */
    private String getManagerSQLQuery(Date date) {
        // Only the day part of date is used, because it is compared with date(p.punchTime); the
        // time of day of the argument does not matter.
        String todaysDate = DateUtil.getDbDateToString(date);
        StringBuilder query = new StringBuilder();
        query.append("select distinct u.");
        query.append("userName");
        query.append(",u.");
        query.append("emailId");
        query.append(",u.");
        query.append("phoneNo");
        query.append(",p.");
        query.append("location");
        query.append(",p.");
        query.append("punchTime");
        query.append(",p.");
        query.append("actualPunchTime");
        query.append(",p.");
        query.append("longitude");
        query.append(",p.");
        query.append("latitude");
        query.append(",p.");
        query.append("punchType");
        query.append(",p.");
        query.append("punchAttendenceImgUrl");
        query.append(",p.");
        query.append("punchdeviation");
        query.append(",p.");
        query.append("punchAttendanceStatus");
        query.append(",p.");
        query.append("punchAttendanceType");
        query.append(",p.");
        query.append("serverId");
        query.append(",p.");
        query.append("version");
        query.append(",p.");
        query.append("punchOutTime");
        query.append(",p.");
        query.append("actualPunchOutTime");
        query.append(",p.");
        query.append("punchOutLocation");
        query.append(",p.");
        query.append("punchOutLongitude");
        query.append(",p.");
        query.append("punchOutLatitude");
        query.append(",p.");
        query.append("punchCancellationReason");
        query.append(",p.");
        query.append("punchApprovedBy");
        query.append(",p.");
        query.append("punchAttendanceRemarks");
        query.append(",u.");
        query.append("id");
        query.append(",p.");
        query.append("attachmentTableId");
        query.append(",p.");
        query.append("id");
        // The day and version filters sit in the ON clause, not in WHERE, which keeps the user row
        // when no punch matches. Moving them to WHERE would drop users who have no punch that day.
        query.append(" from user u left outer join punchattendance p on u.id=p.punchAttendanceUserId ");
        query.append(" and date(p.");
        query.append("punchTime");
        query.append(")='");
        query.append(todaysDate);
        // Here version is compared with the text '-1', whereas the query builders compare it with
        // the number -1.
        query.append("' and p.version!='-1' where u.id =");
        // The id is appended straight into the SQL text; a null logged-in user throws
        // NullPointerException while the string is being built.
        query.append(userService.getLoggedInUser().getId());
        query.append(" order by ");
        query.append("punchTime");
        query.append(" desc");
        return query.toString();
    }

    /**
     * Maps each raw row by position, in the select-list order shared by both query builders:
     * resultColumns[0] is userName, [23] is u.id and [25] is p.id. columnNames is never read, so
     * the column names returned play no part.
     */
    private class AttendanceListRowMapper implements RawRowMapper<AttendanceDTO> {
        @Override
        public AttendanceDTO mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
            return new AttendanceDTO(resultColumns[0], resultColumns[1], resultColumns[2], resultColumns[3],
                    resultColumns[4], resultColumns[5], resultColumns[6], resultColumns[7], resultColumns[8],
                    resultColumns[9], resultColumns[10], resultColumns[11], resultColumns[12], resultColumns[13],
                    resultColumns[14], resultColumns[15], resultColumns[16], resultColumns[17], resultColumns[18],
                    resultColumns[19], resultColumns[20], resultColumns[21], resultColumns[22], resultColumns[23],
                    resultColumns[24], resultColumns[25]);
        }

    }


    /**
     * Same join as getManagerData, but every mapped row is returned, one or more per user. A user
     * with no punch that day appears once, with no punch values. Returns null on SQLException.
     */
    public List<AttendanceDTO> getAttendanceData(Date date) {
        List<AttendanceDTO> attendanceDTOList = null;
        try {
            GenericRawResults<AttendanceDTO> genericRawResults =
                    getDao(type)
                            .queryRaw(getSelectSQLQuery(date), new AttendanceListRowMapper());
            attendanceDTOList = genericRawResults.getResults();
        } catch (SQLException exception) {
            android.util.Log.e(TAG, "exception", exception);
        }
        return attendanceDTOList;
    }

    /**
     * The two branches differ only in the WHERE clause. The column list and join must stay the
     * same in both, since both feed AttendanceListRowMapper by position.
     */
    private String getSelectSQLQuery(Date date) {
        String todaysDate = DateUtil.getDbDateToString(date);
        StringBuilder query = new StringBuilder();

        // roleType 1 takes the branch that leaves out the logged-in user; any other value lists
        // every user, the logged-in one included.
        if (userService.getLoggedInUser().getRoleType() == 1) {
            //Select data for all users except the logged in user

            query.append("select distinct u.");
            query.append("userName");
            query.append(",u.");
            query.append("emailId");
            query.append(",u.");
            query.append("phoneNo");
            query.append(",p.");
            query.append("location");
            query.append(",p.");
            query.append("punchTime");
            query.append(",p.");
            query.append("actualPunchTime");
            query.append(",p.");
            query.append("longitude");
            query.append(",p.");
            query.append("latitude");
            query.append(",p.");
            query.append("punchType");
            query.append(",p.");
            query.append("punchAttendenceImgUrl");
            query.append(",p.");
            query.append("punchdeviation");
            query.append(",p.");
            query.append("punchAttendanceStatus");
            query.append(",p.");
            query.append("punchAttendanceType");
            query.append(",p.");
            query.append("serverId");
            query.append(",p.");
            query.append("version");
            query.append(",p.");
            query.append("punchOutTime");
            query.append(",p.");
            query.append("actualPunchOutTime");
            query.append(",p.");
            query.append("punchOutLocation");
            query.append(",p.");
            query.append("punchOutLongitude");
            query.append(",p.");
            query.append("punchOutLatitude");
            query.append(",p.");
            query.append("punchCancellationReason");
            query.append(",p.");
            query.append("punchApprovedBy");
            query.append(",p.");
            query.append("punchAttendanceRemarks");
            query.append(",u.");
            query.append("id");
            query.append(",p.");
            query.append("attachmentTableId");
            query.append(",p.");
            query.append("id");
            query.append(" from user u left outer join punchattendance p on u.id=p.punchAttendanceUserId ");
            query.append(" and date(p.");
            query.append("punchTime");
            query.append(")='");
            query.append(todaysDate);
            // The <> filter runs after the join, so it removes the logged-in user's row whether or
            // not they punched that day.
            query.append("' and p.version!='-1' where u.id <>");
            query.append(userService.getLoggedInUser().getId());
            query.append(" order by ");
            query.append("punchTime");
            query.append(" desc");

        } else {
            //Select data for all users
            query.append("select distinct u.");
            query.append("userName");
            query.append(",u.");
            query.append("emailId");
            query.append(",u.");
            query.append("phoneNo");
            query.append(",p.");
            query.append("location");
            query.append(",p.");
            query.append("punchTime");
            query.append(",p.");
            query.append("actualPunchTime");
            query.append(",p.");
            query.append("longitude");
            query.append(",p.");
            query.append("latitude");
            query.append(",p.");
            query.append("punchType");
            query.append(",p.");
            query.append("punchAttendenceImgUrl");
            query.append(",p.");
            query.append("punchdeviation");
            query.append(",p.");
            query.append("punchAttendanceStatus");
            query.append(",p.");
            query.append("punchAttendanceType");
            query.append(",p.");
            query.append("serverId");
            query.append(",p.");
            query.append("version");
            query.append(",p.");
            query.append("punchOutTime");
            query.append(",p.");
            query.append("actualPunchOutTime");
            query.append(",p.");
            query.append("punchOutLocation");
            query.append(",p.");
            query.append("punchOutLongitude");
            query.append(",p.");
            query.append("punchOutLatitude");
            query.append(",p.");
            query.append("punchCancellationReason");
            query.append(",p.");
            query.append("punchApprovedBy");
            query.append(",p.");
            query.append("punchAttendanceRemarks");
            query.append(",u.");
            query.append("id");
            query.append(",p.");
            query.append("attachmentTableId");
            query.append(",p.");
            query.append("id");
            query.append(" from user u left outer join punchattendance p on u.id=p.punchAttendanceUserId ");
            query.append(" and date(p.");
            query.append("punchTime");
            query.append(")='");
            query.append(todaysDate);
            // With no WHERE clause, every user row appears, including the logged-in user's.
            query.append("' and p.version!='-1' order by ");
            query.append("punchTime");
            query.append(" desc");

        }

        return query.toString();
    }


    /**
     * Returns true when the local copy is missing or older: no non-version -1 row exists for
     * serverId, or its highest version is below latestVersion. With stored versions 2 and 3,
     * latestVersion 4 gives 3 < 4 and so true, while latestVersion 3 gives false. A SQLException
     * also gives false.
     */
    public boolean getAttendanceVersionDiff(int serverId, int latestVersion) {
        try {

            QueryBuilder<PunchAttendance, Integer> statementBuilder = getDao(type).queryBuilder();
            statementBuilder.where().eq("serverId", serverId).and().ne("version", -1);
            // Descending by version, so queryForFirst reads the highest stored version.
            statementBuilder.orderBy("version", false);
            PunchAttendance punchAttendance = statementBuilder.queryForFirst();
            return (null == punchAttendance || punchAttendance.getVersion() < latestVersion);

        } catch (SQLException exception) {
            Log.e(TAG, "exception", exception);
        }
        return false;
    }


    /**
     * Overwrites the rows whose serverId column equals oldServerId with every listed field of
     * punchAttendance, serverId included. The return is true once the update has run and false
     * when it fails; any exception is printed and swallowed.
     */
    public boolean updateAllRowsWithSameServerID(PunchAttendance punchAttendance, int oldServerId) {

        try {

            // Neither the dirty flag nor the local id is among the updated columns, so both keep
            // their current values.
            UpdateBuilder<PunchAttendance, Integer> punchAttendanceIntegerUpdateBuilder =
                    getDao(type)
                            .updateBuilder();
            punchAttendanceIntegerUpdateBuilder.updateColumnValue("punchTime", punchAttendance.getPunchTime());
            punchAttendanceIntegerUpdateBuilder.updateColumnValue("actualPunchTime", punchAttendance.getActualPunchTime());
            punchAttendanceIntegerUpdateBuilder.updateColumnValue("longitude", punchAttendance.getLongitude());
            punchAttendanceIntegerUpdateBuilder.updateColumnValue("latitude", punchAttendance.getLatitude());
            punchAttendanceIntegerUpdateBuilder.updateColumnValue("punchType", punchAttendance.getPunchType());
            punchAttendanceIntegerUpdateBuilder.updateColumnValue("punchAttendenceImgUrl", punchAttendance.getPunchAttendenceImgUrl());
            punchAttendanceIntegerUpdateBuilder.updateColumnValue("punchdeviation", punchAttendance.getPunchdeviation());
            punchAttendanceIntegerUpdateBuilder.updateColumnValue("punchAttendanceStatus", punchAttendance.getPunchAttendanceStatus());
            punchAttendanceIntegerUpdateBuilder.updateColumnValue("punchAttendanceType", punchAttendance.getPunchAttendanceType());
            punchAttendanceIntegerUpdateBuilder.updateColumnValue("punchOutTime", punchAttendance.getPunchOutTime());
            punchAttendanceIntegerUpdateBuilder.updateColumnValue("actualPunchOutTime", punchAttendance.getActualPunchOutTime());
            punchAttendanceIntegerUpdateBuilder.updateColumnValue("punchOutLocation", punchAttendance.getPunchOutLocation());
            punchAttendanceIntegerUpdateBuilder.updateColumnValue("punchOutLongitude", punchAttendance.getPunchOutLongitude());
            punchAttendanceIntegerUpdateBuilder.updateColumnValue("punchOutLatitude", punchAttendance.getPunchOutLatitude());
            punchAttendanceIntegerUpdateBuilder.updateColumnValue("punchCancellationReason", punchAttendance.getPunchCancellationReason());
            punchAttendanceIntegerUpdateBuilder.updateColumnValue("punchApprovedBy", punchAttendance.getPunchApprovedBy());
            punchAttendanceIntegerUpdateBuilder.updateColumnValue("punchAttendanceRemarks", punchAttendance.getPunchAttendanceRemarks());
            punchAttendanceIntegerUpdateBuilder.updateColumnValue("punchAttendanceUserId", punchAttendance.getPunchAttendanceUserId());
            punchAttendanceIntegerUpdateBuilder.updateColumnValue("version", punchAttendance.getVersion());
            // Setting serverId while matching on oldServerId in one UPDATE works because the WHERE
            // is evaluated against the values as they were before the update.
            punchAttendanceIntegerUpdateBuilder.updateColumnValue("serverId", punchAttendance.getServerId());
            // oldServerId is matched against the serverId column.
            punchAttendanceIntegerUpdateBuilder.where().eq("serverId", oldServerId);
            // The count of changed rows is not checked, so an oldServerId with no rows still
            // returns true.
            punchAttendanceIntegerUpdateBuilder.update();
            return true;

        } catch (Exception exception) {

            exception.printStackTrace();

        }

        return false;
    }

    /**
     * Returns every unsynced (dirty true) row of any user, sorted ascending by punchType, so 'IN'
     * rows come before 'OUT' rows; the order within a type is not set. Returns null on
     * SQLException.
     */
    public List<PunchAttendance> getDirtyOrderByPunchType() {
        List<PunchAttendance> punchAttendancesIn = null;
        try {

            QueryBuilder<PunchAttendance, Integer> statementBuilder = getDao(type).queryBuilder();
            statementBuilder.where().eq("dirty", true);
            statementBuilder.orderBy("punchType", true);
            punchAttendancesIn = statementBuilder.query();
        } catch (SQLException exception) {
            Log.e(TAG, "Exception Getting dirty", exception);
        }

        return punchAttendancesIn;

    }

    /**
     * Earliest unsynced IN punch of today for any user, found by ascending punchTime. Returns null
     * when none matches or on SQLException.
     */
    public PunchAttendance getTodaysUnsyncedPunchin() {

        PunchAttendance punchAttendance = null;
        try {
            Calendar c = Calendar.getInstance();
            int currentYear = c.get(Calendar.YEAR);
            int currentDate = c.get(Calendar.DAY_OF_MONTH);
            int currentMonth = c.get(Calendar.MONTH);
            Date beginTime = new GregorianCalendar(currentYear, currentMonth, currentDate, 00, 00).getTime();


            QueryBuilder<PunchAttendance, Integer> statementBuilder = getDao(type).queryBuilder();
            // gt is strict, so a punch stamped exactly at midnight is not found, unlike with the
            // ge used by the other day queries.
            statementBuilder.where().eq("dirty", true).and().gt("punchTime", beginTime).and().eq("punchType", "IN");
            statementBuilder.orderBy("punchTime", true);
            punchAttendance = statementBuilder.queryForFirst();
        } catch (SQLException exception) {
            Log.e(TAG, "Exception Getting dirty", exception);
        }

        return punchAttendance;
    }

    /**
     * True only when a logged-in user exists and no unsynced IN punch of any user lies between
     * today's midnight and date. A date before today's midnight gives an empty range and so true.
     * A null user or a SQLException gives false. The ordering has no effect on the size check.
     */
    public boolean checkForPunchInSynced(Date date) {
        boolean result = false;

        Calendar c = Calendar.getInstance();
        int currentYear = c.get(Calendar.YEAR);
        int currentDate = c.get(Calendar.DAY_OF_MONTH);
        int currentMonth = c.get(Calendar.MONTH);
        Date beginTime = new GregorianCalendar(currentYear, currentMonth, currentDate, 00, 00).getTime();
        try {
            if (null != userService.getLoggedInUser()) {
                QueryBuilder<PunchAttendance, Integer> statementBuilder = getDao(type).queryBuilder();
                statementBuilder.where().ge("punchTime", beginTime).and().le(
                        "punchTime", date).and().eq(
                        "punchType", "IN").and().eq("dirty", true);
                statementBuilder.orderBy("punchTime", false);

                List<PunchAttendance> punchAttendances = statementBuilder.query();

                if (null == punchAttendances || punchAttendances.size() <= 0) {
                    result = true;
                }
            }
        } catch (SQLException exception) {
            Log.e(TAG, "exception", exception);
        }

        return result;
    }

    /**
     * Returns null when no user is logged in or on SQLException.
     */
    public PunchAttendance getLastPunchForThePreviousDay() {

        Calendar c = Calendar.getInstance();
        int currentYear = c.get(Calendar.YEAR);
        int currentDate = c.get(Calendar.DAY_OF_MONTH);
        int currentMonth = c.get(Calendar.MONTH);

        LocalDate currentDateTime = LocalDate.now();
        int year = currentDateTime.getYear();
        int day = currentDateTime.getDayOfMonth();
        int month = currentDateTime.getDayOfMonth();

        // minusDays handles month and year boundaries: on 1 March of a non-leap year, previousDate
        // is 28 February.
        LocalDate previousDate = currentDateTime.minusDays(1);
        year = previousDate.getYear();
        day = previousDate.getDayOfMonth();
        month = previousDate.getMonthOfYear();

        // getMonthOfYear is 1-based while GregorianCalendar months are 0-based, hence month - 1:
        // February, 2, becomes 1.
        Date beginTime = new GregorianCalendar(year, (month - 1), day, 00, 00).getTime();

        try {
            if (null != userService.getLoggedInUser()) {
                QueryBuilder<PunchAttendance, Integer> statementBuilder = getDao(type).queryBuilder();

                // There is no upper bound, so a punch from today also qualifies and, being later,
                // is returned first. The result is the latest non-version -1 punch of the
                // logged-in user since yesterday's midnight.
                statementBuilder.where().ge("punchTime", beginTime).and().ne("version", -1).and().eq(
                        "punchAttendanceUserId", userService.getLoggedInUser().getId());
                statementBuilder.orderBy("punchTime", false);
                return statementBuilder.queryForFirst();

            }
        } catch (SQLException exception) {
            Log.e(TAG, "exception", exception);
        }

        return null;
    }

    /**
     * Same filters as getByPunchType, but returns every match, newest first, or null on
     * SQLException.
     */
    public List<PunchAttendance> getAllByPunchType(String punchType) {
        List<PunchAttendance> punchAttendances = null;

        Calendar c = Calendar.getInstance();
        int currentYear = c.get(Calendar.YEAR);
        int currentDate = c.get(Calendar.DAY_OF_MONTH);
        int currentMonth = c.get(Calendar.MONTH);
        Date beginTime = new GregorianCalendar(currentYear, currentMonth, currentDate, 00, 00).getTime();

        try {
            QueryBuilder<PunchAttendance, Integer> statementBuilder = getDao(type).queryBuilder();
            statementBuilder.where().eq("punchType", punchType).and().ge("punchTime", beginTime).and()
                    .eq("punchAttendanceUserId", userService.getLoggedInUser().getId());
            statementBuilder.orderBy("punchTime", false);
            punchAttendances = statementBuilder.query();
        } catch (SQLException exception) {
            Log.e(TAG, "exception", exception);
        }
        return punchAttendances;
    }

    /**
     * Synced rows of any user since today's midnight whose version equals the argument, newest
     * first. Returns null on SQLException.
     */
    public List<PunchAttendance> getAllTodaysByVersion(int version) {

        List<PunchAttendance> punchAttendances = null;

        Calendar c = Calendar.getInstance();
        int currentYear = c.get(Calendar.YEAR);
        int currentDate = c.get(Calendar.DAY_OF_MONTH);
        int currentMonth = c.get(Calendar.MONTH);
        Date beginTime = new GregorianCalendar(currentYear, currentMonth, currentDate, 00, 00).getTime();

        try {
            QueryBuilder<PunchAttendance, Integer> statementBuilder = getDao(type).queryBuilder();

            statementBuilder.where().ge("punchTime", beginTime).and().eq("version", version).and()
                    .eq("dirty", false);
            statementBuilder.orderBy("punchTime", false);
            punchAttendances = statementBuilder.query();
        } catch (SQLException exception) {
            Log.e(TAG, "exception", exception);
        }
        return punchAttendances;

    }

    /**
     * Same query as getByPunchType; getCombinedRecordOfTheDay calls it once for IN and once for
     * OUT.
     */
    public PunchAttendance getLatestByPunchType(String punchType) {
        PunchAttendance punchAttendance = null;

        Calendar c = Calendar.getInstance();
        int currentYear = c.get(Calendar.YEAR);
        int currentDate = c.get(Calendar.DAY_OF_MONTH);
        int currentMonth = c.get(Calendar.MONTH);
        Date beginTime = new GregorianCalendar(currentYear, currentMonth, currentDate, 00, 00).getTime();

        try {
            QueryBuilder<PunchAttendance, Integer> statementBuilder = getDao(type).queryBuilder();
            statementBuilder.where().eq("punchType", punchType).and().ge("punchTime", beginTime).and()
                    .eq("punchAttendanceUserId", userService.getLoggedInUser().getId());
            statementBuilder.orderBy("punchTime", false);
            punchAttendance = statementBuilder.queryForFirst();
        } catch (SQLException exception) {
            Log.e(TAG, "exception", exception);
        }
        return punchAttendance;
    }

    /**
     * Merges the logged-in user's latest IN and latest OUT of today into one object. The two rows
     * come from separate lookups, so if the user punched in again after the last OUT, that earlier
     * OUT is still merged into the later IN.
     */
    public PunchAttendance getCombinedRecordOfTheDay() {

        // This new object is replaced in every branch below, so the method never returns it; when
        // neither punch exists, the result is null.
        PunchAttendance punchAttendance = new PunchAttendance();
        PunchAttendance punchIn = getLatestByPunchType("IN");
        PunchAttendance punchOut = getLatestByPunchType("OUT");

        // When both are found, the IN row takes the OUT row's times and coordinates as its
        // punch-out fields. An IN at 09:05 and an OUT at 18:10 give a record with punchTime 09:05,
        // punchOutTime 18:10 and punchType OUT.
        if(null != punchIn && null != punchOut){

            if(null != punchOut.getPunchTime()){
                punchIn.setPunchOutTime(punchOut.getPunchTime());
            }

            if(null != punchOut.getActualPunchTime()) {
                punchIn.setActualPunchOutTime(punchOut.getActualPunchTime());
            }

            // Coordinates are copied even when null, while the times and the type are copied only
            // when present, so a null there leaves the IN row's own value.
            punchIn.setPunchOutLatitude(punchOut.getLatitude());

            punchIn.setPunchOutLongitude(punchOut.getLongitude());

            if(null != punchOut.getPunchType()) {
                punchIn.setPunchType(punchOut.getPunchType());
            }

            // The IN object is changed only in memory; nothing here writes it back to the
            // database.
            punchAttendance = punchIn;

        }else if(null != punchOut){
            // Only an OUT exists today.
            punchAttendance = punchOut;
        }else {
            // Reached when there is no OUT today; punchIn may itself be null.
            punchAttendance = punchIn;
        }

        return punchAttendance;
    }
}
