/*
 * Contract for DataSources records: save, update returning an int, upsert, and a search that turns
 * a DataSourceSearchDTO into a list of strings.
 */
package com.ralmevex.android.domain.service;

import com.ralmevex.android.domain.dto.DataSourceSearchDTO;
import com.ralmevex.android.domain.model.DataSources;

import java.util.List;

public interface DataSourcesService {

    void save(DataSources dataSources);

    int update(DataSources dataSources);

    void saveOrUpdate(DataSources dataSources);

    List<String> getDataSources(DataSourceSearchDTO dataSourceSearchDTO);
}
