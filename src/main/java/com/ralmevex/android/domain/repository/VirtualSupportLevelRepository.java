/*
 * Reads VirtualAssistanceLevel rows through the BaseRepository DAO from one shared instance that
 * is created lazily. One query returns all levels sorted by name, and the others fetch the first
 * level whose column equals a given string. Any SQLException is logged under TAG and the method
 * returns null.
 */
package com.ralmevex.android.domain.repository;

import com.j256.ormlite.stmt.QueryBuilder;
import com.ralmevex.android.domain.model.VirtualAssistanceLevel;
import com.ralmevex.android.util.Log;

import java.sql.SQLException;
import java.util.List;

public class VirtualSupportLevelRepository extends BaseRepository<VirtualAssistanceLevel> {

    private VirtualSupportLevelRepository() {
        super(VirtualAssistanceLevel.class);
    }

    private static VirtualSupportLevelRepository virtualSupportLevelRepository;

    private static final String TAG = "VirtualSupportLevelRepo";

    /**
     * The instance is created on the first call and reused after that.
     */
    public static VirtualSupportLevelRepository getInstance() {
        if (virtualSupportLevelRepository == null) {
            virtualSupportLevelRepository = new VirtualSupportLevelRepository();
        }
        return virtualSupportLevelRepository;
    }


    public List<VirtualAssistanceLevel> getAllVirtualLevels() {
        List<VirtualAssistanceLevel> virtualAssistanceLevelList = null;
        try {
            QueryBuilder<VirtualAssistanceLevel, Integer> builder = getDao(type).queryBuilder();
            // The false argument makes the sort descending, so names run from Z to A.
            builder.orderBy("name", false);
            virtualAssistanceLevelList = builder.query();
        } catch (SQLException ex) {
            Log.e(TAG, " exception", ex);
        }
        return virtualAssistanceLevelList;
    }

    public VirtualAssistanceLevel getNameByLevel(String Level) {
        VirtualAssistanceLevel virtualSupport = null;
        try {
            QueryBuilder<VirtualAssistanceLevel, Integer> builder = getDao(type).queryBuilder();
            // Exact match on the name column; the first hit is returned, or null when none match.
            builder.where().eq("name", Level);
            virtualSupport = builder.queryForFirst();
        } catch (SQLException ex) {
            Log.e(TAG, " exception", ex);
        }

        return virtualSupport;
    }

    public VirtualAssistanceLevel getNameByName(String name) {
        VirtualAssistanceLevel user = null;
        try {
            QueryBuilder<VirtualAssistanceLevel, Integer> builder = getDao(type).queryBuilder();

            // Filters on the userName column of the level table; it returns null when no row
            // matches or when the query fails.
            builder.where().eq("userName", name);
            user = builder.queryForFirst();

        } catch (SQLException ex) {
            Log.e(TAG, " exception", ex);
        }

        return user;
    }

}
