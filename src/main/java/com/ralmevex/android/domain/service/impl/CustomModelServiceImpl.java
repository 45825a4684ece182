/*
 * Stores CustomModel records through CustomModelRepository behind a single shared instance.
 * getInstance builds it on the first call; that constructor fetches the repository and creates a
 * SessionManager on the application context.
 */
package com.ralmevex.android.domain.service.impl;

import com.ralmevex.android.SessionManager;
import com.ralmevex.android.domain.model.CustomModel;
import com.ralmevex.android.domain.repository.CustomModelRepository;
import com.ralmevex.android.domain.service.CustomModelService;
import com.ralmevex.mobile.ApplicationContext;

public class CustomModelServiceImpl implements CustomModelService {

	private static CustomModelRepository cmr = null;

	private static CustomModelServiceImpl cms = null;

	private SessionManager session = null;

	private CustomModelServiceImpl() {
		this.cmr = CustomModelRepository.getInstance();
		this.session = new SessionManager(ApplicationContext.getContext());
	}

	public static CustomModelServiceImpl getInstance() {
		if (cms == null) {
			cms = new CustomModelServiceImpl();
		}

		return cms;
	}

	@Override
	public void save(CustomModel cfm) {
		// Delegates to the repository's saveOrUpdate, which decides between insert and update.
		cmr.saveOrUpdate(cfm);
	}

	@Override
	public int update(CustomModel cfm) {
		return 0;
	}

	@Override
	public void saveOrUpdate(CustomModel cfm) {

	}

}
