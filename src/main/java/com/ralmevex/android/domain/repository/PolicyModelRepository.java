/*
 * Looks up PolicyModel rows by role id, role type or expense type name, using ORMLite query
 * builders on the inherited DAO. Each lookup logs a SQLException and returns null in that case.
 */
package com.ralmevex.android.domain.repository;

import com.j256.ormlite.stmt.QueryBuilder;
import com.ralmevex.android.domain.model.PolicyModel;
import com.ralmevex.android.util.Log;

import java.sql.SQLException;
import java.util.List;

public class PolicyModelRepository extends BaseRepository<PolicyModel> {
	private static PolicyModelRepository instance;
	private static final String TAG = PolicyModelRepository.class.getSimpleName();

	/**
	 * Use getInstance method instead.
	 */
	public PolicyModelRepository() {
		super(PolicyModel.class);
	}

	public static PolicyModelRepository getInstance() {
		if (instance == null) {
			instance = new PolicyModelRepository();
		}
		return instance;
	}

	public List<PolicyModel> getByRollType(int roleType) {
		List<PolicyModel> obj = null;
		try {
			QueryBuilder<PolicyModel, Integer> qb = getDao(type).queryBuilder();
			// Matches the roleType column, and returns every policy row stored for that role type.
			qb.where().eq("roleType", roleType);
			obj= qb.query();

		} catch (SQLException sqle) {
			Log.e(TAG, "exception",sqle);
		}
		return obj;
	}

	public List<PolicyModel> getByRollIdNType(int roleId,String expTypeName) {
		List<PolicyModel> obj = null;
		try {
			QueryBuilder<PolicyModel, Integer> qb = getDao(type).queryBuilder();
			// Both conditions must hold, and the expense type name must match exactly.
			qb.where().eq("roleId", roleId).and().eq("expenseTypeName", expTypeName);
			obj= qb.query();

		} catch (SQLException sqle) {
			Log.e(TAG, "exception",sqle);
		}
		return obj;
	}
	
	public List<PolicyModel> getDistinctRoleNType() {
		List<PolicyModel> obj = null;
		try {
			QueryBuilder<PolicyModel, Integer> qb = getDao(type).queryBuilder();
			// Returns each distinct pair of roleId and expenseTypeName. Only those two columns are
			// selected, so the other fields of the returned objects are left at their defaults.
			qb.distinct().selectColumns(new String[]{"roleId", "expenseTypeName"});
			obj= qb.query();

		} catch (SQLException sqle) {
			Log.e(TAG, "exception",sqle);
		}
		return obj;
	}
	

}
