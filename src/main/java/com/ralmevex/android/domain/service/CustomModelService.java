/*
 * Contract for saving, updating or upserting a CustomModel; update returns an int.
 */
package com.ralmevex.android.domain.service;

import com.ralmevex.android.domain.model.CustomModel;

public interface CustomModelService {

    void save(CustomModel customModel);

    int update(CustomModel customModel);

    void saveOrUpdate(CustomModel customModel);

}
