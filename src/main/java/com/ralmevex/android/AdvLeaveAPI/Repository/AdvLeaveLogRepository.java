/*
 * Reads and updates leave log rows using ORMLite builders on the inherited DAO. Rows can be found
 * by year and user, by server id, by leave organisation name, by pending or approved status, or by
 * status for other users. Two update methods rewrite version and status on rows matched by server
 * id, and the full refresh also rewrites leave count. One instance is created lazily and shared
 * through getInstance. Each data method prints the stack trace of any exception and swallows it,
 * returning null for queries and 0 for updates.
 */
package com.ralmevex.android.AdvLeaveAPI.Repository;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.ralmevex.android.domain.model.AdvLeaveLog;
import com.ralmevex.android.domain.repository.BaseRepository;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;

import java.sql.SQLException;
import java.util.List;

public class AdvLeaveLogRepository extends BaseRepository<AdvLeaveLog> {

    /**
     * The single shared instance, set on the first getInstance call.
     */
    private static AdvLeaveLogRepository advLeaveLogRepository;

    public AdvLeaveLogRepository() {
        super(AdvLeaveLog.class);
    }

    public static AdvLeaveLogRepository getInstance() {
        if(advLeaveLogRepository == null) {
            advLeaveLogRepository = new AdvLeaveLogRepository();
        }
        return advLeaveLogRepository;
    }

    /**
     * Returns the rows for one user in one year; for example, (year, 12) gives WHERE year = ? AND
     * usrId = 12. It returns null only if the query throws.
     */
    public List<AdvLeaveLog> getLeavesByUserId(int year, int userId)  {
        List<AdvLeaveLog> resultLeaves = null;
        try{
            QueryBuilder<AdvLeaveLog, Integer> query = getDao(type).queryBuilder();
            Where<AdvLeaveLog, Integer> where = query.where();
            where.eq("year", year);
            where.and();
            where.eq("usrId", userId);
            resultLeaves = query.query();

        }catch (Exception ex){
            ThrowableExtension.printStackTrace(ex);
        }

        return resultLeaves;
    }

    /**
     * Returns the first row with the serverId, or null if no row matches or the lookup fails.
     */
    public AdvLeaveLog getByServerId(int serverId) {
        AdvLeaveLog result = null;

        try {
            QueryBuilder<AdvLeaveLog, Integer> builder = getDao(type).queryBuilder();
            Where<AdvLeaveLog, Integer> where = builder.where();
            where.eq("serverId", serverId);
            result = builder.queryForFirst();

        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
        return result;
    }

    /**
     * Sets version and status on all rows with this serverId and returns the count of updated
     * rows. The count is 0 when none matched or a SQLException occurred.
     */
    public int updateCancelledLeave(int serverid, int version, String status) {
        int updated = 0;
        try {
            UpdateBuilder<AdvLeaveLog, Integer> updateBuilder = getDao(type).updateBuilder();
            Where<AdvLeaveLog, Integer> where = updateBuilder.where();
            where.eq("serverId", serverid);
            updateBuilder.updateColumnValue("version", version);
            updateBuilder.updateColumnValue("status", status);
            updated = updateBuilder.update();
        } catch (SQLException ex) {
            ThrowableExtension.printStackTrace(ex);
        }
        return updated;
    }

    /**
     * Copies version, status and leave_count from the given log onto stored rows with its
     * serverId, leaving other columns as stored. It returns the count of rows changed.
     */
    public int updateLocalDB(AdvLeaveLog advLeaveLog) {

        int updated = 0;

        try {
            UpdateBuilder<AdvLeaveLog, Integer> updateBuilder = getDao(type).updateBuilder();
            Where<AdvLeaveLog, Integer> where = updateBuilder.where();
            where.eq("serverId", advLeaveLog.getServerId());
            updateBuilder.updateColumnValue("version", advLeaveLog.getVersion());
            updateBuilder.updateColumnValue("status", advLeaveLog.getStatus());
            updateBuilder.updateColumnValue("leave_count", advLeaveLog.getLeave_count());
            updated = updateBuilder.update();
        } catch (SQLException ex) {
            ThrowableExtension.printStackTrace(ex);
        }
        return updated;
    }

    /**
     * Adds a third equality on leave_OrgName to the year and user filter, so only that
     * organisation's rows for the user come back.
     */
    public List<AdvLeaveLog> getLeavesByLeaveOrgName(int year, int userId, String leaveOrgName) {
        List<AdvLeaveLog> resultAdvLeaveLog = null;
        try{
            QueryBuilder<AdvLeaveLog, Integer> query = getDao(type).queryBuilder();
            Where<AdvLeaveLog, Integer> where = query.where();
            where.eq("year", year);
            where.and();
            where.eq("usrId", userId);
            where.and();
            where.eq("leave_OrgName", leaveOrgName);
            resultAdvLeaveLog = query.query();

        }catch (Exception ex){
            ThrowableExtension.printStackTrace(ex);
        }

        return resultAdvLeaveLog;
    }

    public List<AdvLeaveLog> getPendingApprovedLeaves(int year, int userId) {
        List<AdvLeaveLog> resultLeaves = null;
        try {
            QueryBuilder<AdvLeaveLog, Integer> query = getDao(type).queryBuilder();
            // Each eq call pushes a clause, and and(...) then joins the three clauses. The third
            // clause is itself an or(...) of two status checks, giving year = ? AND usrId = ? AND
            // (status = "Pending" OR status = "approved").
            Where<AdvLeaveLog, Integer> where = query.where();
            where.and(where.eq("year", year), where.eq("usrId", userId),
                    where.or(where.eq("status", "Pending"), where.eq("status", "approved")));
            resultLeaves = query.query();
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }

        return resultLeaves;
    }

    /**
     * Lists rows with the given status that belong to anyone except the logged-in user. statusName
     * must be non-null, because it is read before the try block.
     */
    public List<AdvLeaveLog> getLeavesSubOrdinate(String statusName){
        List<AdvLeaveLog> results = null;
        // Folds any casing of "Approved" to "approved", so "APPROVED" becomes "approved". Other
        // status names pass through unchanged.
        if(statusName.equalsIgnoreCase("Approved")){
            statusName = statusName.toLowerCase();
        }
        try {
            QueryBuilder<AdvLeaveLog, Integer> query = getDao(type).queryBuilder();
            // not() applies to the following eq, so the filter is status = ? AND NOT usrId =
            // loggedInId. A failure while fetching the logged-in user is caught below and yields
            // null.
            Where<AdvLeaveLog, Integer> where = query.where();
            where.eq("status", statusName);
            where.and();
            where.not();
            where.eq("usrId", UserServiceImpl.getInstance().getLoggedInUser().getId());
            results = query.query();

        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }

        return results;
    }

    /**
     * Uses the same status folding as getLeavesSubOrdinate, but keeps only the rows of the given
     * subordinate user id.
     */
    public List<AdvLeaveLog> subOrdinateLeavesByStatus( int subUserId, String statusName){
        List<AdvLeaveLog> results = null;
        if(statusName.equalsIgnoreCase("Approved")){
            statusName = statusName.toLowerCase();
        }
        try {
            QueryBuilder<AdvLeaveLog, Integer> query = getDao(type).queryBuilder();
            Where<AdvLeaveLog, Integer> where = query.where();
            where.eq("status", statusName);
            where.and();
            where.eq("usrId", subUserId);
            results = query.query();
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
        return results;
    }

}
