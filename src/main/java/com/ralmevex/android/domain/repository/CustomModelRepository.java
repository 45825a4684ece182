package com.ralmevex.android.domain.repository;

import com.e.a.g.k;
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
     * Any exception is ignored and leaves the result null.
     */
    public List<CustomModel> getBydataSourceid(Integer id) {
        List<CustomModel> retVal = null;
        try {
            k<CustomModel, Integer> queryBuilder = getDao(type).c();
            queryBuilder.f().a("data_source_fk", id);
            retVal =  queryBuilder.c();

        } catch (Exception ex) {

        }
        return retVal;
    }
}
