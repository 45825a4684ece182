/*
 * Reads CustomModel rows through the inherited ORMLite DAO. It offers a lazily created shared
 * instance and a single lookup by the data_source_fk column.
 */
package com.ralmevex.android.domain.repository;

import com.j256.ormlite.stmt.QueryBuilder;
import com.ralmevex.android.domain.model.CustomModel;

import java.util.List;

public class CustomModelRepository extends BaseRepository<CustomModel> {

    private static CustomModelRepository customModelRepository;

    public CustomModelRepository() {
        super(CustomModel.class);
    }

    public static CustomModelRepository getInstance() {
        if (customModelRepository == null) {
            customModelRepository = new CustomModelRepository();
        }
        return customModelRepository;
    }

    /**
     * Returns the rows whose data_source_fk equals id. Any exception is swallowed and null is
     * returned.
     */
    public List<CustomModel> getBydataSourceid(Integer id) {
        List<CustomModel> retVal = null;
        try {
            QueryBuilder<CustomModel, Integer> queryBuilder = getDao(type).queryBuilder();
            queryBuilder.where().eq("data_source_fk", id);
            retVal =  queryBuilder.query();

        } catch (Exception ex) {

        }
        return retVal;
    }
}
