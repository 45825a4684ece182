package com.ralmevex.android.domain.repository;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.ralmevex.android.domain.model.BaseModel;
import com.ralmevex.android.util.DatabaseHelper;
import com.ralmevex.android.util.Log;
import com.ralmevex.mobile.ApplicationContext;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Table access for one model type. All repositories share one DatabaseHelper, opened on the
 * application context; only getDao throws, the other methods log a failure and return null or 0.
 */
public class BaseRepository<T extends BaseModel> {

	private static final String TAG = BaseRepository.class.getSimpleName();
	private static DatabaseHelper databaseHelper;
	private static Context helperContext;

	protected Class<T> type;
	protected Dao<T, Integer> dao;

	public BaseRepository(Class<T> type) {
		this.type = type;
		try {
			dao = getDao(type);
		} catch (SQLException e) {
			Log.e(TAG, "exception", e);
		}
	}

	private static synchronized DatabaseHelper getHelper() {
		Context context = ApplicationContext.getContext();
		if (databaseHelper == null || helperContext != context) {
			if (databaseHelper != null) {
				databaseHelper.close();
			}
			databaseHelper = new DatabaseHelper(context);
			helperContext = context;
		}
		return databaseHelper;
	}

	public Dao<T, Integer> getDao(Class<T> type) throws SQLException {
		dao = getHelper().getDao(type);
		return dao;
	}

	/**
	 * Inserts the entity and returns its row id.
	 */
	public int persist(T entity) {
		try {
			getDao(type).create(entity);
			return entity.getId();
		} catch (SQLException e) {
			Log.e(TAG, "exception", e);
		}
		return 0;
	}

	/**
	 * Inserts the entity, or updates the row with its id, and returns the row id.
	 */
	public int saveOrUpdate(T entity) {
		try {
			getDao(type).createOrUpdate(entity);
			return entity.getId();
		} catch (SQLException e) {
			Log.e(TAG, "exception", e);
		}
		return 0;
	}

	/**
	 * Returns the number of rows updated.
	 */
	public int update(T entity) {
		try {
			return getDao(type).update(entity);
		} catch (SQLException e) {
			Log.e(TAG, "exception", e);
		}
		return 0;
	}

	public T getById(int id) {
		try {
			return getDao(type).queryForId(id);
		} catch (SQLException e) {
			Log.e(TAG, "exception", e);
		}
		return null;
	}

	public List<T> getAll() {
		try {
			return getDao(type).queryForAll();
		} catch (SQLException e) {
			Log.e(TAG, "exception", e);
		}
		return null;
	}

	/**
	 * The first row of the table, or null.
	 */
	public T getSingle() {
		try {
			return getDao(type).queryBuilder().queryForFirst();
		} catch (SQLException e) {
			Log.e(TAG, "exception", e);
		}
		return null;
	}

	public List<T> getByFieldValues(Map<String, Object> fieldValues) {
		try {
			return getDao(type).queryForFieldValuesArgs(fieldValues);
		} catch (SQLException e) {
			Log.e(TAG, "exception", e);
		}
		return null;
	}

	public List<T> getEntityByProperty(String column, Object value) {
		try {
			return getDao(type).queryBuilder().where().eq(column, new SelectArg(value)).query();
		} catch (SQLException e) {
			Log.e(TAG, "exception", e);
		}
		return null;
	}

	/**
	 * The first row whose column holds the value, or null.
	 */
	public T getSingleEntityByProperty(String column, Object value) {
		try {
			return getDao(type).queryBuilder().where().eq(column, new SelectArg(value)).queryForFirst();
		} catch (SQLException e) {
			Log.e(TAG, "exception", e);
		}
		return null;
	}

	/**
	 * Rows changed on the device and not yet synced.
	 */
	public List<T> getDirty() {
		return getEntityByProperty("dirty", true);
	}

	public int delete(Collection<T> entities) {
		try {
			return getDao(type).delete(entities);
		} catch (SQLException e) {
			Log.e(TAG, "exception", e);
		}
		return 0;
	}

	public int deleteById(int id) {
		try {
			return getDao(type).deleteById(id);
		} catch (SQLException e) {
			Log.e(TAG, "exception", e);
		}
		return 0;
	}

	public int deleteAll() {
		try {
			return getDao(type).deleteBuilder().delete();
		} catch (SQLException e) {
			Log.e(TAG, "exception", e);
		}
		return 0;
	}
}
