/*
 * Finds DependentList rows by parentId, childId and parentName, using BaseRepository's field-value
 * and single-property helpers and one query builder. The constructor is private, so the shared
 * instance comes from getInstance.
 */
package com.ralmevex.android.domain.repository;

import com.j256.ormlite.stmt.QueryBuilder;
import com.ralmevex.android.domain.model.DependentList;
import com.ralmevex.android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DependentListRepository extends BaseRepository<DependentList> {
	
	private static DependentListRepository dependentListRepository;
	
	private DependentListRepository() {
		super(DependentList.class);
	}

	public static DependentListRepository getInstance() {
		if(dependentListRepository==null) {
			dependentListRepository = new DependentListRepository();
		}
		return dependentListRepository;
	}
	
	/**
	 * All three fields must match; the first such row is returned, or null when the helper returns
	 * nothing.
	 */
	public DependentList getByParentIdNameAndChildId(int parentId, int childId,
			String parentName) {
		Map<String, Object> map = new HashMap<>();
		map.put("parentId", parentId);
		map.put("childId", childId);
		map.put("parentName", parentName);

		List<DependentList> list = getByFieldValues(map);
		return list != null && list.size() > 0 ? list.get(0) : null;
	}

	public List<DependentList> getAllByParentIdAndName(int parentId,
			String parentName) {
		Map<String, Object> map = new HashMap<>();
		map.put("parentId", parentId);
		map.put("parentName", parentName);

		// No match gives null here rather than an empty list.
		List<DependentList> res = getByFieldValues(map);
		if (res != null && res.size() > 0) {
			return res;
		}
		return null;
	}
	
	/**
	 * Returns the query result as is, possibly empty; null only follows an exception.
	 */
	public List<DependentList> getAllDepedentList(String parentName) {
		try {
			QueryBuilder<DependentList, Integer> query = getDao(type).queryBuilder();
			query.where().eq("parentName", parentName);
			List<DependentList> list = query.query();

			return list;

		} catch (Exception e) {
			Log.e("SQL", "exception", e);
		}
		return null;
	}
	
	public DependentList getByParentId(int parentId) {
		return getSingleEntityByProperty("parentId", parentId);
	}
	
	public DependentList getByChildId(int childId) {
		return getSingleEntityByProperty("childId", childId);
	}

}
