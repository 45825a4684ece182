/*
 * Reads complaint activity records through the ORMLite DAO that BaseRepository supplies via
 * getDao(type), and is shared as one lazily created instance. The plain lookups filter with
 * QueryBuilder on complaintId and the dirty flag. The search path builds raw SQL that joins
 * complaintActivity to complaint from a CallSearchDTO, runs it with queryRaw, and maps each row by
 * position into an ActivityDTO. The boolean checks report whether unsent (dirty) activity exists
 * for a complaint. An SQLException is logged, and the caller then gets a null list or that
 * method's starting boolean value.
 */
package com.ralmevex.android.domain.repository;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.QueryBuilder;
import com.ralmevex.android.domain.dto.ActivityDTO;
import com.ralmevex.android.domain.dto.CallSearchDTO;
import com.ralmevex.android.domain.model.Complaint;
import com.ralmevex.android.domain.model.ComplaintActivity;
import com.ralmevex.android.util.DateUtil;
import com.ralmevex.android.util.Log;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class ComplaintActivityRepository extends BaseRepository<ComplaintActivity> {

    private static final String TAG = ComplaintActivityRepository.class.getSimpleName();

    private static ComplaintActivityRepository activityRepository;
    /**
     * getDirtyByServerId uses this to turn a server id into the local complaint row.
     */
    private static ComplaintRepository complaintRepository = ComplaintRepository.getInstance();
    private static AttachmentsRepository attachmentsRepository = AttachmentsRepository.getInstance();

    private ComplaintActivityRepository() {
        super(ComplaintActivity.class);
    }

    /**
     * The instance is created on the first call, and every later call returns that same instance.
     */
    public static ComplaintActivityRepository getInstance() {
        if (activityRepository == null) {
            activityRepository = new ComplaintActivityRepository();
        }
        return activityRepository;
    }

    /**
     * Returns the complaint's activities sorted descending on the given column, or null if the
     * query throws.
     */
    public List<ComplaintActivity> getActivity(int complaintID, String orderBy) {
        List<ComplaintActivity> complaintActivityList = null;
        try {
            Log.d(TAG, " Getting Activities For Complaint Id" + complaintID);
            complaintActivityList = getDao(type).queryBuilder()
                    .orderBy(orderBy, false).where()
                    .eq("complaintId", complaintID).query();
        } catch (SQLException e) {
            Log.e(TAG, "Exception ", e);
        }
        return complaintActivityList;
    }

    /**
     * Returns null if the raw query throws.
     */
    public List<ActivityDTO> getActivity(CallSearchDTO callSearchDTO) {
        List<ActivityDTO> complaintActivityList = null;
        try {
            complaintActivityList = getDao(type).queryRaw(getSelectSQLQuery(callSearchDTO), new CallListRowMapper()).getResults();
        } catch (SQLException e) {
            Log.e(TAG, "exception", e);
        }
        return complaintActivityList;
    }

    /**
     * Each filter is appended only when its value is set, and string filters also need a non-empty
     * value. For example, external id O'Neil becomes c.externalId='O''Neil'.
     */
    private String getSelectSQLQuery(CallSearchDTO callSearchDTO) {
        StringBuilder sql = new StringBuilder();
        sql.append("select cs.id,cs.status,cs.activityTime,cs.remarks, c.externalId, c.id, c.customerName,c.customerContact from complaintActivity cs, complaint c where c.id = cs.complaintId ");

        if(callSearchDTO.getCwf() != null)
            sql.append(" AND c.workflowId=").append(callSearchDTO.getCwf().getId());

        if(callSearchDTO.getExternalId() != null && !callSearchDTO.getExternalId().equals(""))
            sql.append(" AND c.externalId=").append("'").append(callSearchDTO.getExternalId().replace("'", "''")).append("'");

        // Single quotes are doubled so the values stay inside their SQL string literals
        if(callSearchDTO.getStatus() != null && !callSearchDTO.getStatus().equals(""))
            sql.append(" AND c.status=").append("'").append(callSearchDTO.getStatus().replace("'", "''")).append("'");

        // Matches the assignee as a substring anywhere in actorExternalId, because of the %
        // wildcards on both sides.
        if(callSearchDTO.getAssignee() != null && !callSearchDTO.getAssignee().equals(""))
            sql.append(" AND cs.actorExternalId ").append("like '%").append(callSearchDTO.getAssignee().replace("'", "''")).append("%'");

        // Covers one full day from the schedule time: a time T gives the range T to T plus
        // 86,400,000 ms, which is 24 hours.
        if(callSearchDTO.getScheduleDate() != null)
            sql.append(" AND  cs.activityTime BETWEEN ").append("'").append(DateUtil.getDbDateTimeToString (callSearchDTO.getScheduleDate ())).append("' AND")
                    .append(" '").append(DateUtil.getDbDateTimeToString (new Date(callSearchDTO.getScheduleDate ().getTime ()+ 86400000L))).append("'");

        // The column name is quoted by quoteIdentifier rather than appended as given.
        if(callSearchDTO.getOrderBy() != null)
            sql.append(" order by ").append(quoteIdentifier(callSearchDTO.getOrderBy())).append(" DESC");

        // In the LIMIT x , y form, x is the offset and y is the row count, so the end index is
        // read as the number of rows.
        sql.append(" limit ").append(callSearchDTO.getStartIndex()).append(" , ").append(callSearchDTO.getEndIndex());

        Log.d(TAG, "SQL : " + sql.toString());

        return sql.toString();
    }

    /**
     * Splits on dots and keeps empty parts (limit -1), wraps each part in double quotes and
     * doubles any embedded quote. For example, cs.activityTime becomes "cs"."activityTime", and
     * a"b becomes "a""b".
     */
    private static String quoteIdentifier(String name) {
        StringBuilder quoted = new StringBuilder();
        for (String part : name.split("\\.", -1)) {
            if (quoted.length() > 0) {
                quoted.append('.');
            }
            quoted.append('"').append(part.replace("\"", "\"\"")).append('"');
        }
        return quoted.toString();
    }

    /**
     * Reads columns by index in select-list order: activity id, status, time and remarks, then the
     * complaint's externalId, id, customerName and customerContact. Any change to the select list
     * in getSelectSQLQuery must be matched here.
     */
    private class CallListRowMapper implements RawRowMapper<ActivityDTO>{
        @Override
        public ActivityDTO mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
            return new ActivityDTO(resultColumns[0],resultColumns[1],resultColumns[2],resultColumns[3],resultColumns[4],resultColumns[5],resultColumns[6],resultColumns[7]);
        }
    }

    /**
     * Returns false when a dirty activity of the same complaint has a smaller id than the one
     * given. For example, with activity 5 dirty, asking about activity 7 gives false. With no such
     * row, or if the query throws, it returns true.
     */
    public boolean isPreviousStatusPosted(int complaintId, int activity) {
        boolean isPreviousStatusPosted = true;
        try {
            QueryBuilder<ComplaintActivity, Integer> complaintQuery = getDao(type).queryBuilder();
            complaintQuery.where().eq("dirty", true).and().eq("complaintId", complaintId).and()
                    .rawComparison("id", "<", activity);
            List<ComplaintActivity> complaintActivities = complaintQuery.query();
            if (complaintActivities != null && complaintActivities.size() > 0) {
                isPreviousStatusPosted = false;
            }
        }
        catch (SQLException e){
            Log.e(TAG, "exception", e);
        }
        return isPreviousStatusPosted;
    }

    /**
     * Returns true as soon as any dirty activity exists for the complaint, and false when none
     * does. It stays true if the query throws.
     */
    public boolean isComplaintActivityDirty(int complaintId) {
        boolean isComplaintActivityDirty = true;
        try {
            QueryBuilder<ComplaintActivity, Integer> complaintQuery = getDao(type).queryBuilder();
            complaintQuery.where().eq("dirty", true).and().eq("complaintId", complaintId);
            List<ComplaintActivity> complaintActivities = complaintQuery.query();
            if (complaintActivities != null && complaintActivities.size() > 0) {
                return isComplaintActivityDirty;
            }
            isComplaintActivityDirty = false;
        }
        catch (SQLException e){
            Log.e(TAG, "exception", e);
        }
        return isComplaintActivityDirty;
    }

    /**
     * Compares only the date() part of each side, so an activity at any time on the same calendar
     * day counts. Returns false when nothing matches or the query fails.
     */
    public boolean getActivityForDate(Date date) {
        List<String[]> complaintActivityList;
        boolean isActivityForDate = false;
        try {
            String sql = "select * from complaintactivity where date(activityTime)=date('"
                            + DateUtil.getDbDateTimeToString(date) + "')";
            GenericRawResults<String[]> rawResults = getDao(type).queryRaw(sql, new String[] {});
            if (rawResults != null) {
                complaintActivityList = rawResults.getResults();
                if (complaintActivityList != null && complaintActivityList.size() > 0) {
                    isActivityForDate = true;
                }
            }
        }
        catch (SQLException e){
            Log.e(TAG, "exception", e);
        }
        return isActivityForDate;
    }

    /**
     * Returns false when no local complaint has this server id. Otherwise it returns true only
     * when a dirty activity exists, and it also stays true if a query throws.
     */
    public boolean getDirtyByServerId(int serverId){
        boolean isComplaintDirty = true;
        try {
            Complaint complaint = complaintRepository.getByServerId(serverId);
            if (complaint == null) {
                return false;
            }
            QueryBuilder<ComplaintActivity, Integer> complaintQuery = getDao(type).queryBuilder();
            complaintQuery.where().eq("complaintId", complaint.getId()).and().eq("dirty", true);
            List<ComplaintActivity> complaintActivities = complaintQuery.query();
            if (complaintActivities == null || complaintActivities.size() <= 0) {
                isComplaintDirty = false;
            }
        }
        catch (SQLException e){
            Log.e(TAG, "exception", e);
        }
        return isComplaintDirty;
    }

    /**
     * Same filter as getActivity but with no ordering; returns null if the query throws.
     */
    public List<ComplaintActivity> getActivityByComplaintID(int complaintID) {
        List<ComplaintActivity> activityList = null;
        try {
            Log.d(TAG, " Getting Activities For Complaint Id" + complaintID);
            activityList = getDao(type).queryBuilder().where().eq("complaintId", complaintID).query();
        } catch (SQLException e) {
            Log.e(TAG, "Exception ", e);
        }
        return activityList;
    }
}
