/*
 * Stores and fetches leave history rows using ORMLite builders. It looks rows up by server id, or
 * by year and user, and refreshes version, leave count and the approved value for a server id.
 * getInstance hands out one lazily created instance. A failed query prints a stack trace and
 * returns null; a failed update returns 0.
 */
package com.ralmevex.android.AdvLeaveAPI.Repository;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.ralmevex.android.domain.model.AdvLeaveHistory;
import com.ralmevex.android.domain.repository.BaseRepository;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONObject;

public class AdvLeaveHistoryRepository extends BaseRepository<AdvLeaveHistory> {

    private static AdvLeaveHistoryRepository advLeaveHistoryRepository;

    public AdvLeaveHistoryRepository() {
        super(AdvLeaveHistory.class);
    }

    public static AdvLeaveHistoryRepository getInstance() {
        if(advLeaveHistoryRepository == null) {
            advLeaveHistoryRepository = new AdvLeaveHistoryRepository();
        }
        return advLeaveHistoryRepository;
    }

    /**
     * Returns the first row with that serverId, or null when none matches or the query throws.
     */
    public AdvLeaveHistory getByServerId(int serverId) {
        AdvLeaveHistory leaveHistory = null;
        try{
            QueryBuilder<AdvLeaveHistory, Integer> queryBuilder = getDao(type).queryBuilder();
            Where<AdvLeaveHistory, Integer> where = queryBuilder.where();
            where.eq("serverId", serverId);
            leaveHistory = queryBuilder.queryForFirst();

        } catch (Exception ex){
            ThrowableExtension.printStackTrace(ex);
        }
        return leaveHistory;
    }

    /**
     * Returns the rows that match both year and usrId. Null signals a failed query, while an empty
     * list means no row matched.
     */
    public List<AdvLeaveHistory> getLeaveHistory(int year, int userId) {
        List<AdvLeaveHistory> results = null;
        try {
            QueryBuilder<AdvLeaveHistory, Integer> query = getDao(type).queryBuilder();
            Where<AdvLeaveHistory, Integer> where = query.where();
            where.eq("year", year);
            where.and();
            where.eq("usrId", userId);
            results = query.query();

        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
        return results;
    }

    public int updateLeaveHistory(JSONObject jsonObjectLeaveHistory){
        return 0;
    }

    /**
     * Writes version, leave_count and approved from the argument onto every row sharing its
     * serverId, and returns how many rows changed. Only SQLException is caught, so other failures
     * propagate to the caller.
     */
    public int updateLocalDb(AdvLeaveHistory advLeaveHistory){
        int updated = 0;
        try{
            UpdateBuilder<AdvLeaveHistory, Integer> updateBuilder = getDao(type).updateBuilder();
            Where<AdvLeaveHistory, Integer> where = updateBuilder.where();
            where.eq("serverId", advLeaveHistory.getServerId());
            updateBuilder.updateColumnValue("version", advLeaveHistory.getVersion());
            updateBuilder.updateColumnValue("leave_count", advLeaveHistory.getLeave_count());
            updateBuilder.updateColumnValue("approved", advLeaveHistory.getApproved());
            updated = updateBuilder.update();
        }catch (SQLException ex){
            ThrowableExtension.printStackTrace(ex);
        }
        return updated;
    }

}
