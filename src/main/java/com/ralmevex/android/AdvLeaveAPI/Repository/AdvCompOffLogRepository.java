/*
 * Reads and updates locally stored comp-off log rows using ORMLite query and update builders on
 * the inherited DAO. Lookups filter by year and user, by server id, or by status. The update
 * methods rewrite version and status on rows matched by server id, and a full refresh also
 * rewrites the leave count. getInstance hands out one lazily created instance. Each query and
 * update method catches its database error, prints the stack trace and returns null or 0 instead
 * of throwing.
 */
package com.ralmevex.android.AdvLeaveAPI.Repository;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.ralmevex.android.domain.model.AdvCompOffLog;
import com.ralmevex.android.domain.repository.BaseRepository;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;

import java.sql.SQLException;
import java.util.List;

public class AdvCompOffLogRepository extends BaseRepository<AdvCompOffLog> {

    /**
     * The shared instance, created on the first getInstance call and reused after that.
     */
    private static AdvCompOffLogRepository advCompOffLogRepository;

    public AdvCompOffLogRepository() {
        super(AdvCompOffLog.class);
    }

    public static AdvCompOffLogRepository getInstance() {
        if(advCompOffLogRepository == null) {
            advCompOffLogRepository = new AdvCompOffLogRepository();
        }
        return advCompOffLogRepository;
    }

    /**
     * Returns every row whose year and usrId both match; for example, (year, 7) gives WHERE year =
     * ? AND usrId = 7. An empty list means no match, and null means the query threw.
     */
    public List<AdvCompOffLog> getCompOffLeaveByUserId(int year, int userId)  {
        List<AdvCompOffLog> resultLeaves = null;
        try{
            QueryBuilder<AdvCompOffLog, Integer> query = getDao(type).queryBuilder();
            Where<AdvCompOffLog, Integer> where = query.where();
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
     * Returns the first row whose serverId matches. It returns null when no row matches or when
     * the query fails.
     */
    public AdvCompOffLog getByServerId(int serverId) {
        AdvCompOffLog result = null;
        try {
            QueryBuilder<AdvCompOffLog, Integer> builder = getDao(type).queryBuilder();
            Where<AdvCompOffLog, Integer> where = builder.where();
            where.eq("serverId", serverId);
            result = builder.queryForFirst();
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
        return result;
    }

    /**
     * Sets version and status on every row with the given serverId and returns how many rows
     * changed. A result of 0 means no row matched or a SQLException was caught; other exception
     * types are not caught here.
     */
    public int updateCancelledLeave(int serverid, int version, String status) {
        int updated = 0;
        try {
            UpdateBuilder<AdvCompOffLog, Integer> updateBuilder = getDao(type).updateBuilder();
            Where<AdvCompOffLog, Integer> where = updateBuilder.where();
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
     * Copies version, status and leave_count from the argument onto stored rows with the same
     * serverId, leaving other columns as stored. The argument must be non-null, because a
     * NullPointerException from its getters is not a SQLException and would propagate.
     */
    public int updateLocalDB(AdvCompOffLog advCompOffLog) {
        int updated = 0;

        try {
            UpdateBuilder<AdvCompOffLog, Integer> updateBuilder = getDao(type).updateBuilder();
            Where<AdvCompOffLog, Integer> where = updateBuilder.where();
            where.eq("serverId", advCompOffLog.getServerId());
            updateBuilder.updateColumnValue("version", advCompOffLog.getVersion());
            updateBuilder.updateColumnValue("status", advCompOffLog.getStatus());
            updateBuilder.updateColumnValue("leave_count", advCompOffLog.getLeave_count());
            updated = updateBuilder.update();
        } catch (SQLException ex) {
            ThrowableExtension.printStackTrace(ex);
        }
        return updated;
    }

    /**
     * Matches year and usrId, plus a status equal to one of the two literals "Pending" or
     * "approved" through an IN clause, with both literals passed exactly as written.
     */
    public List<AdvCompOffLog> getPendingApprovedLeaves(int year, int userId) {
        List<AdvCompOffLog> resultLeaves = null;
        try {
            QueryBuilder<AdvCompOffLog, Integer> query = getDao(type).queryBuilder();
            Where<AdvCompOffLog, Integer> where = query.where();
            where.eq("year", year);
            where.and();
            where.eq("usrId", userId);
            where.and();
            where.in("status", "Pending", "approved");
            resultLeaves = query.query();
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }

        return resultLeaves;
    }

    /**
     * Lists rows with the given status that belong to any user other than the logged-in one.
     * statusName must be non-null, because it is read before the try block.
     */
    public List<AdvCompOffLog> getCompOffSubOrdinate(String statusName){
        List<AdvCompOffLog> results = null;
        // Any casing of "Approved" is folded to lower case, so "APPROVED" becomes "approved".
        // Other status names are used unchanged.
        if(statusName.equalsIgnoreCase("Approved")){
            statusName = statusName.toLowerCase();
        }
        try {
            QueryBuilder<AdvCompOffLog, Integer> query = getDao(type).queryBuilder();
            // not() negates the following eq, so the filter reads status = ? AND NOT usrId =
            // loggedInId. Any exception while looking up the logged-in user is caught below, and
            // the method returns null.
            Where<AdvCompOffLog, Integer> where = query.where();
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
     * Uses the same status folding as getCompOffSubOrdinate, but keeps only the rows of the named
     * user instead of excluding the logged-in user.
     */
    public List<AdvCompOffLog> subOrdinateCompOffByStatus(int subUserId, String statusName){
        List<AdvCompOffLog> results = null;
        if(statusName.equalsIgnoreCase("Approved")){
            statusName = statusName.toLowerCase();
        }
        try {
            QueryBuilder<AdvCompOffLog, Integer> query = getDao(type).queryBuilder();
            Where<AdvCompOffLog, Integer> where = query.where();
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
