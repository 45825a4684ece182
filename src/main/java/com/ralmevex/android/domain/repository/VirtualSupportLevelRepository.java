package com.ralmevex.android.domain.repository;

import com.e.a.g.k;
import com.ralmevex.android.domain.model.VirtualAssistanceLevel;
import com.ralmevex.android.util.Log;

import java.sql.SQLException;
import java.util.List;

/**
 * Repository for VirtualAssistanceLevel rows. A caught SQLException is logged and turned into a
 * null result.
 */
public class VirtualSupportLevelRepository extends BaseRepository<VirtualAssistanceLevel> {

    private VirtualSupportLevelRepository() {
        super(VirtualAssistanceLevel.class);
    }

    private static VirtualSupportLevelRepository virtualSupportLevelRepository;

    private static final String TAG = "VirtualSupportLevelRepo";

    /**
     * Created lazily on the first call. Every later call returns the same instance.
     */
    public static VirtualSupportLevelRepository getInstance() {
        if (virtualSupportLevelRepository == null) {
            virtualSupportLevelRepository = new VirtualSupportLevelRepository();
        }
        return virtualSupportLevelRepository;
    }


    /**
     * Returns null on SQLException. Other exceptions reach the caller.
     */
    public List<VirtualAssistanceLevel> getAllVirtualLevels() {
        List<VirtualAssistanceLevel> virtualAssistanceLevelList = null;
        try {
            k<VirtualAssistanceLevel, Integer> builder = getDao(type).c();
            builder.a("name", false);
            virtualAssistanceLevelList = builder.c();
        } catch (SQLException ex) {
            Log.e(TAG, " exception", ex);
        }
        return virtualAssistanceLevelList;
    }

    /**
     * The argument is compared with the "name" column.
     */
    public VirtualAssistanceLevel getNameByLevel(String Level) {
        VirtualAssistanceLevel virtualSupport = null;
        try {
            k<VirtualAssistanceLevel, Integer> builder = getDao(type).c();
            builder.f().a("name", Level);
            virtualSupport = builder.d();
        } catch (SQLException ex) {
            Log.e(TAG, " exception", ex);
        }

        return virtualSupport;
    }

    /**
     * Keyed by the "userName" column, unlike getNameByLevel, which uses "name".
     */
    public VirtualAssistanceLevel getNameByName(String name) {
        VirtualAssistanceLevel user = null;
        try {
            k<VirtualAssistanceLevel, Integer> builder = getDao(type).c();

            builder.f().a("userName", name);
            user = builder.d();

        } catch (SQLException ex) {
            Log.e(TAG, " exception", ex);
        }

        return user;
    }

}
