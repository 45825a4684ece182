/*
 * Reads and saves data sources through DataSourcesRepository behind a lazily created singleton.
 * getDataSources looks up a data source by the DTO's name, attaches it to the DTO and returns the
 * list the repository builds from that DTO, or null when no data source has that name.
 */
package com.ralmevex.android.domain.service.impl;

import com.ralmevex.android.SessionManager;
import com.ralmevex.android.domain.dto.DataSourceSearchDTO;
import com.ralmevex.android.domain.model.DataSources;
import com.ralmevex.android.domain.repository.DataSourcesRepository;
import com.ralmevex.android.domain.service.DataSourcesService;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.mobile.ApplicationContext;

import java.util.List;

public class DataSourcesServiceImpl implements DataSourcesService {

	private static DataSourcesServiceImpl dssi;
	/**
	 * Static, but assigned only in the private constructor, so it is set once getInstance has run.
	 */
	private static DataSourcesRepository dsr;
	private SessionManager session;
	private static UserService userService = UserServiceImpl.getInstance();

	private DataSourcesServiceImpl() {
		dsr = DataSourcesRepository.getInstance();
		session = new SessionManager(ApplicationContext.getContext());
	}

	public static DataSourcesServiceImpl getInstance() {

		if (dssi == null) {
			dssi = new DataSourcesServiceImpl();
		}
		return dssi;
	}

	@Override
	public void save(DataSources dataSource) {
		dsr.saveOrUpdate(dataSource);
	}

	/**
	 * Returns whatever saveOrUpdate in the repository returns.
	 */
	@Override
	public int update(DataSources dataSource) {
		return dsr.saveOrUpdate(dataSource);
	}

	@Override
	public List<String> getDataSources(DataSourceSearchDTO dto) {
		DataSources ds = dsr.getDataSourceByName(dto.getName());
		if (null != ds) {
			dto.setDataSource(ds);
			dsr.getDataSourceList(dto);
			
			// The returned list comes from this second call on the same DTO.
			return dsr.getDataSourceList(dto);

		} else {
			return null;
		}

	}

	@Override
	public void saveOrUpdate(DataSources object) {
		
	}

}
