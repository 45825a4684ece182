/*
 * Looks up leave master rows through ORMLite queries. It finds a single row by organisation id or
 * by organisation name. It also lists names for a year, filtered by a caller-chosen boolean column
 * and optionally by a leave type. getInstance hands out one lazily created instance, and failures
 * print a stack trace and return null.
 */
package com.ralmevex.android.AdvLeaveAPI.Repository;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.ralmevex.android.domain.model.AdvLeaveMaster;
import com.ralmevex.android.domain.repository.BaseRepository;

import java.util.List;

public class AdvLeaveMasterRepository extends BaseRepository<AdvLeaveMaster> {

    private static AdvLeaveMasterRepository advLeaveMasterRepository;

    public AdvLeaveMasterRepository() {
        super(AdvLeaveMaster.class);
    }

    public static AdvLeaveMasterRepository getInstance() {
        if(advLeaveMasterRepository == null) {
            advLeaveMasterRepository = new AdvLeaveMasterRepository();
        }
        return advLeaveMasterRepository;
    }

    /**
     * Finds the row by leave_orgId and returns the whole first match, or null when none matches or
     * the query fails.
     */
    public AdvLeaveMaster getLeaveOrgName(int leaveOrgId) {
        AdvLeaveMaster advLeaveMaster = null;
        try {
            QueryBuilder<AdvLeaveMaster, Integer> queryBuilder = getDao(type).queryBuilder();
            Where<AdvLeaveMaster, Integer> where = queryBuilder.where();
            where.eq("leave_orgId", leaveOrgId);
            advLeaveMaster = queryBuilder.queryForFirst();

        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
        return advLeaveMaster;

    }

    /**
     * Types is used as a column name, not a value: rows are kept where that column equals true and
     * the year matches. Because selectColumns limits the fetch to leave_orgName, callers should
     * read only that field from the returned objects.
     */
    public List<AdvLeaveMaster> getAllLeaveOrgNameByType(int year, String Types) {
        List<AdvLeaveMaster> resultLeaveName = null;
        try {
            QueryBuilder<AdvLeaveMaster, Integer> query = getDao(type).queryBuilder();
            query.selectColumns("leave_orgName");
            Where<AdvLeaveMaster, Integer> where = query.where();
            where.eq("year", year);
            where.and();
            where.eq(Types, true);
            resultLeaveName = query.query();

        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
        return resultLeaveName;
    }

    /**
     * Works the reverse way from getLeaveOrgName: it finds the first row whose leave_orgName
     * equals the given text, or returns null.
     */
    public AdvLeaveMaster getLeaveOrgId(String leaveOrgName) {
        AdvLeaveMaster advLeaveMaster = null;
        try {
            QueryBuilder<AdvLeaveMaster, Integer> queryBuilder = getDao(type).queryBuilder();
            Where<AdvLeaveMaster, Integer> where = queryBuilder.where();
            where.eq("leave_orgName", leaveOrgName);
            advLeaveMaster = queryBuilder.queryForFirst();

        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
        return advLeaveMaster;

    }

    /**
     * Works like getAllLeaveOrgNameByType with an extra leave_type equality, giving year = ? AND
     * <Types> = true AND leave_type = ?. Only leave_orgName is fetched here as well.
     */
    public List<AdvLeaveMaster> getAllLeaveOrgNameForCompOff(int year, String Types, String leaveType) {
        List<AdvLeaveMaster> resultLeaveName = null;
        try {
            QueryBuilder<AdvLeaveMaster, Integer> query = getDao(type).queryBuilder();
            query.selectColumns("leave_orgName");
            Where<AdvLeaveMaster, Integer> where = query.where();
            where.eq("year", year);
            where.and();
            where.eq(Types, true);
            where.and();
            where.eq("leave_type", leaveType);
            resultLeaveName = query.query();

        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
        return resultLeaveName;
    }


}
