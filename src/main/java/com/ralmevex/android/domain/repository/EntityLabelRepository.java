/*
 * Looks up EntityLabel rows by server id, or by workflow combined with a display label or
 * attribute name and, in two methods, a status. Each query returns the first matching row, or null
 * when none matches or an exception is logged. The constructor is private, so callers go through
 * getInstance.
 */
package com.ralmevex.android.domain.repository;

import com.j256.ormlite.stmt.QueryBuilder;
import com.ralmevex.android.domain.model.EntityLabel;
import com.ralmevex.android.util.Log;

import java.util.List;

public class EntityLabelRepository extends BaseRepository<EntityLabel> {

	private static EntityLabelRepository entityLabelRepository;

	private EntityLabelRepository() {
		super(EntityLabel.class);
	}

	public static EntityLabelRepository getInstance() {
		if (entityLabelRepository == null) {
			entityLabelRepository = new EntityLabelRepository();
		}
		return entityLabelRepository;
	}

	/**
	 * Keys of 0 or below return null without a query.
	 */
	public EntityLabel getByServerId(int key) {
		if (key > 0) {
			return getSingleEntityByProperty("serverId", key);
		}
		return null;
	}

	/**
	 * The displayName argument is compared with the displayLabel column, and all three conditions
	 * are joined with AND.
	 */
	public EntityLabel getAttRowbyDiffId(int workflowId, String displayName, int statusId) {
		try {
			QueryBuilder<EntityLabel, Integer> query = getDao(type).queryBuilder();
			query.where().eq("workflowId", workflowId).and().eq("displayLabel", displayName).and().eq("statusId", statusId);

			List<EntityLabel> rows = query.query();
			if (rows != null && rows.size() > 0) {
				return rows.get(0);
			}
		} catch (Exception e) {
			Log.e("ComplaintWorkflowRepository", "exception", e);
		}
		return null;
	}

	/**
	 * Same as getAttRowbyDiffId, except the second condition compares the attributeName column.
	 */
	public EntityLabel getLabelNameByIds(int workflowId, String attributeName, int statusId) {
		try {
			QueryBuilder<EntityLabel, Integer> query = getDao(type).queryBuilder();
			query.where().eq("workflowId", workflowId).and().eq("attributeName", attributeName).and().eq("statusId",
					statusId);

			List<EntityLabel> rows = query.query();
			if (rows != null && rows.size() > 0) {
				return rows.get(0);
			}
		} catch (Exception e) {
			Log.e("ComplaintWorkflowRepository", "exception", e);
		}
		return null;
	}

	/**
	 * Has no status condition, so when labels exist for several statuses, which row comes first
	 * depends on the database's row order.
	 */
	public EntityLabel getLabelNameFromLineByWorkflowId(int workflowId, String attributeName) {
		try {
			QueryBuilder<EntityLabel, Integer> query = getDao(type).queryBuilder();
			query.where().eq("workflowId", workflowId).and().eq("attributeName", attributeName);

			List<EntityLabel> rows = query.query();
			if (rows != null && rows.size() > 0) {
				return rows.get(0);
			}
		} catch (Exception e) {
			Log.e("ComplaintWorkflowRepository", "exception", e);
		}
		return null;
	}
	
}
