/*
 * Passes dependent list lookups straight to DependentListRepository with their arguments
 * unchanged. getInstance shares one lazily created instance, but the constructor is public, so
 * direct construction makes further instances, each taking its repository from
 * DependentListRepository.getInstance().
 */
package com.ralmevex.android.domain.service.impl;

import com.ralmevex.android.domain.model.DependentList;
import com.ralmevex.android.domain.repository.DependentListRepository;
import com.ralmevex.android.domain.service.DependentListService;

import java.util.List;

public class DependentListServiceImpl implements DependentListService {

	private static DependentListServiceImpl serviceImpl;
	private DependentListRepository dlRepository;
	
	public DependentListServiceImpl() {
		dlRepository = DependentListRepository.getInstance();
	}
	
	public static DependentListServiceImpl getInstance(){
		if(serviceImpl == null){
			serviceImpl = new DependentListServiceImpl();
		}
		return serviceImpl;
	}
	@Override
	public DependentList getByParentIdNameAndChildId(int dependentId,
			int masterId, String occupation) {
		return dlRepository.getByParentIdNameAndChildId(dependentId, masterId, occupation);
	}
	@Override
	public DependentList getByParentId(int id) {
		return dlRepository.getByParentId(id);
	}
	@Override
	public DependentList getByChildId(int id) {
		return dlRepository.getByChildId(id);
	}
	@Override
	public List<DependentList> getAllByParentIdAndName(int parentId,
			String name) {
		return dlRepository.getAllByParentIdAndName(parentId, name);
	}

}
