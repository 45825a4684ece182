package com.ralmevex.android.domain.repository;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.ralmevex.android.domain.model.BaseModel;
import com.ralmevex.android.util.DatabaseHelper;
import com.ralmevex.android.util.Log;
import com.ralmevex.mobile.ApplicationContext;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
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
		return query(fieldValues, null);
	}

	public List<T> getEntityByProperty(String column, Object value) {
		return query(Collections.singletonMap(column, value), null);
	}

	/**
	 * The first row whose column holds the value, or null.
	 */
	public T getSingleEntityByProperty(String column, Object value) {
		List<T> rows = query(Collections.singletonMap(column, value), 1L);
		return rows == null || rows.isEmpty() ? null : rows.get(0);
	}

	/**
	 * The rows whose columns hold the values (at most limit rows, all for null), or null on a failure. Each value
	 * is bound with the SQL type ORMLite stores it with (a number, a boolean as 0/1, text, null): ORMLite's
	 * Android queries bind every value as text, which the full-text tables (customer451) never match against a
	 * stored number, and can't bind a null.
	 */
	private List<T> query(Map<String, ?> fieldValues, Long limit) {
		Cursor cursor = null;
		try {
			QueryBuilder<T, Integer> builder = getDao(type).queryBuilder().limit(limit);
			Where<T, Integer> where = builder.where();
			List<SelectArg> args = new ArrayList<SelectArg>();
			for (Map.Entry<String, ?> fieldValue : fieldValues.entrySet()) {
				SelectArg arg = new SelectArg(fieldValue.getValue());
				where.eq(fieldValue.getKey(), arg);
				args.add(arg);
			}
			where.and(args.size());
			PreparedQuery<T> query = builder.prepare();
			final Object[] values = new Object[args.size()];
			for (int i = 0; i < values.length; i++) {
				values[i] = args.get(i).getSqlArgValue();
			}
			cursor = getHelper().getReadableDatabase().rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
				@Override
				public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String table, SQLiteQuery program) {
					for (int i = 0; i < values.length; i++) {
						DatabaseUtils.bindObjectToProgram(program, i + 1, values[i]);
					}
					return new SQLiteCursor(driver, table, program);
				}
			}, query.getStatement(), null, null);
			AndroidDatabaseResults results = new AndroidDatabaseResults(cursor, null);
			List<T> rows = new ArrayList<T>();
			while (cursor.moveToNext()) {
				rows.add(query.mapRow(results));
			}
			return rows;
		} catch (SQLException e) {
			Log.e(TAG, "exception", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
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
