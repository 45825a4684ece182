/*
 * Looks up DataSources rows by data source id, name or type through BaseRepository helpers and
 * query builders. getDataSourceList builds a raw query on CustomModel for the attribute1 values of
 * one data source, narrowed by optional workflow, product and work-location filters from a
 * DataSourceSearchDTO. The methods that catch exceptions log them and return null.
 */
package com.ralmevex.android.domain.repository;

import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.QueryBuilder;
import com.ralmevex.android.domain.dto.DataSourceSearchDTO;
import com.ralmevex.android.domain.model.DataSources;
import com.ralmevex.android.util.Log;

import java.sql.SQLException;
import java.util.List;

public class DataSourcesRepository extends BaseRepository<DataSources> {

	private static final String TAG = DataSources.class.getSimpleName();
	private static DataSourcesRepository dataSourcesRepository;

	public DataSourcesRepository() {
		super(DataSources.class);
	}

	public static DataSourcesRepository getInstance() {
		if (dataSourcesRepository == null) {
			dataSourcesRepository = new DataSourcesRepository();
		}
		return dataSourcesRepository;
	}

	public List<DataSources> getAllDataSources() {
		try {

			List<DataSources> dataSources = getDao(type).queryForAll();
			return dataSources;

		} catch (Exception e) {
			Log.e(TAG, "exception", e);
			return null;
		}


	}
	
	/**
	 * Returns the first row whose dataSourceId equals the argument, or null when the helper finds
	 * none.
	 */
	public DataSources getDataSourcesByEntityId(int attachmentId) {
		List<DataSources> dataSources = getEntityByProperty("dataSourceId",attachmentId);
		return dataSources!=null && dataSources.size()>0?dataSources.get(0):null;
	}

	/**
	 * The name must not be null, since isEmpty is called on it; an empty name returns null without
	 * a query.
	 */
	public DataSources getDataSourceByName(String searchValue) {
		if(!searchValue.isEmpty()) {
			return getSingleEntityByProperty("name", searchValue);
		}
		return null;
	}

	public DataSources getAllComplaintDataSources(String type) {
		if(!type.isEmpty()) {
			return getSingleEntityByProperty("type", type);
		}
		return null;
	}

	public List<DataSources> getAllComplaintDataSourcesList(String type,String name) {
		try {
			// this.type is the entity class field; the bare type here is the String parameter that
			// shadows it.
			QueryBuilder<DataSources, Integer> query = getDao(this.type).queryBuilder();
			query.where().eq("type",type).and().eq("name",name);
			List<DataSources> rows = query.query();
			return rows;
		} catch (Exception e) {
			Log.e(TAG, "exception", e);
			return null;
		}
	}
	
	public List<String> getDataSourceList(DataSourceSearchDTO dataSourceSearchDTO) {

		// For id 5, workflow 9, a PRODUCT search for "X" and locations [3, 4], the final SQL is
		// "... data_source_fk = 5 AND cm.workflow_fk=9 AND cm.attribute2=? AND cm.work_location_fk
		// IN (3, 4)" with args {"X"}.
		StringBuilder builder=new StringBuilder("select cm.attribute1 from CustomModel cm where cm.data_source_fk = "+dataSourceSearchDTO.getId());
		// bound query arguments
		String[] args = new String[0];
		if(dataSourceSearchDTO.isWorkflowMapped())
			builder.append(" AND cm.workflow_fk="+dataSourceSearchDTO.getWorkflowId());
		// Only the PRODUCT search column adds a placeholder; otherwise args stays empty, which
		// keeps the argument count equal to the number of ? marks.
		if(dataSourceSearchDTO.getSearchColumn()!=null && dataSourceSearchDTO.getSearchColumn().equals("PRODUCT")) {
			builder.append(" AND cm.attribute2=?");
			args = new String[] { String.valueOf(dataSourceSearchDTO.getProductName()) };
		}
		if(dataSourceSearchDTO.getWorkLocations() != null) {
			// Strips the square brackets from the collection's string form, so [3, 4] becomes "3,
			// 4" inside the IN list.
			String locations = dataSourceSearchDTO.getWorkLocations().toString().replaceAll("[\\[\\]]", "");
			if(dataSourceSearchDTO.isWorklocationMapped() && dataSourceSearchDTO.getWorkLocations() != null)
				builder.append(" AND cm.work_location_fk IN ("+locations +")");
		}

		try {
			List<String> list = getDao(type).queryRaw(builder.toString(), new EntityNameMapper(), args).getResults();
			return list;
		} catch (SQLException e) {
			Log.e("ComplaintWorkflowRepository", "exception", e);
		}
		return null;
	}

	/**
	 * Returns the single selected column, attribute1, as the row value.
	 */
	private class EntityNameMapper implements RawRowMapper<String> {

		@Override
		public String mapRow(String[] columnName, String[] resultColumns) throws SQLException {
			return resultColumns[0];
		}
	}
}
