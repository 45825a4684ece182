/*
 * Reads and copies ComplaintAsset rows through the inherited DAO, reached through one lazily
 * created shared instance. Single-row lookups build ORMLite where clauses and keep the first
 * match. List queries assemble raw SQL strings that all select the same 19 columns in the same
 * order, so ComplaintAssetRowMapper can turn each row into a ComplaintAssetDTO by position. Every
 * public method catches the SQL error itself and then returns null, or nothing for the copy, so
 * callers must check results for null.
 */
package com.ralmevex.android.domain.repository;

import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.QueryBuilder;
import com.ralmevex.android.domain.dto.ComplaintAssetDTO;
import com.ralmevex.android.domain.model.ComplaintAsset;
import com.ralmevex.android.util.Log;

import java.sql.SQLException;
import java.util.List;

public class AssetLineItemRepository extends BaseRepository<ComplaintAsset> {

	/**
	 * Filled on the first getInstance call and reused after that.
	 */
	private static AssetLineItemRepository assetLineItemRepository;

	private AssetLineItemRepository() {
		super(ComplaintAsset.class);
	}

	public static AssetLineItemRepository getInstance() {
		if (assetLineItemRepository == null) {
			assetLineItemRepository = new AssetLineItemRepository();
		}
		return assetLineItemRepository;
	}
	
	
	
	
	// Copies all assets of the given customer into ComplaintLineItem rows.
	public void copyAssets(int customerFk) {

			// INSERT ... SELECT pairs columns by position, not by name, so type receives price and
			// attribute16 to attribute20 receive totalprice, minStock, stockPosition,
			// returnStockQuantity and rejectedStockQuantity. The int is placed directly into the
			// text, so customerFk 42 gives "WHERE 42 = ComplaintAsset.customer_fk".
			String sql = "INSERT INTO ComplaintLineItem (externalId,attribute1,attribute2,attribute3,attribute4,attribute5,attribute6,attribute7,attribute8,attribute9,attribute10,attribute11, attribute12, attribute13,attribute14, attribute15, quantity, type, attribute16, attribute17, attribute18, attribute19, attribute20) SELECT externalId,attribute1,attribute2,attribute3,attribute4,attribute5,attribute6,attribute7,attribute8,attribute9,attribute10,attribute11,attribute12,attribute13,attribute14,attribute15,quantity,price,totalprice,minStock,stockPosition,returnStockQuantity,rejectedStockQuantity  FROM ComplaintAsset WHERE "
					+ customerFk + " = ComplaintAsset.customer_fk";
			
			try {
				// An SQL error is only logged, so the caller cannot tell whether any rows were
				// copied.
				getDao(type).executeRaw(sql, new String[0]);
			} catch (SQLException e) {
				Log.e("AssetLineItem", "exception", e);
			}

	}
	
	/**
	 * Returns the first row whose externalId matches, or null when none matches or the query
	 * fails.
	 */
	public ComplaintAsset getCustomerAsset(String externalId) {
		ComplaintAsset ComplaintAsset = null;
		try {
			QueryBuilder<ComplaintAsset, Integer> qb = getDao(type)
					.queryBuilder();
			qb.where().eq("externalId", externalId);
			ComplaintAsset = qb.queryForFirst();

		} catch (SQLException e) {
			Log.e("COmplaintRowID", "exception", e);
		}
		return ComplaintAsset;
	}
	
	
	/**
	 * Both foreign keys must match. If several rows qualify, only the first one the query returns
	 * is kept.
	 */
	public ComplaintAsset getByCustomerAndProductFk(int customerFk, int productFk) {
		ComplaintAsset ComplaintAsset = null;
		try {
			QueryBuilder<ComplaintAsset, Integer> qb = getDao(type)
					.queryBuilder();
			qb.where().eq("customer_fk", customerFk).and().eq("product_fk", productFk);
			ComplaintAsset = qb.queryForFirst();

		} catch (SQLException e) {
			Log.e("COmplaintRowID", "exception", e);
		}
		return ComplaintAsset;
	}
	
	public ComplaintAsset getByProductFk(int productFk) {
		ComplaintAsset ComplaintAsset = null;
		try {
			QueryBuilder<ComplaintAsset, Integer> qb = getDao(type)
					.queryBuilder();
			qb.where().eq("product_fk", productFk);
			ComplaintAsset = qb.queryForFirst();

		} catch (SQLException e) {
			Log.e("COmplaintRowID", "exception", e);
		}
		return ComplaintAsset;
	}

	/**
	 * Uses the same filter as getCustomerAsset but loads every match before taking index 0. It
	 * catches any Exception, not only SQLException.
	 */
	public ComplaintAsset getByExternalId(String externalId) {
		try {
			QueryBuilder<ComplaintAsset, Integer> qb = getDao(type)
					.queryBuilder();
			qb.where().eq("externalId", externalId);
			List<ComplaintAsset> complaintAssets = qb.query();
			if (complaintAssets != null && complaintAssets.size() > 0) {
				return complaintAssets.get(0);
			}
		} catch (Exception e) {
			Log.e("ComplaintWorkflowRepository", "exception", e);
		}
		return null;
	}
	
	
	/**
	 * There is no ORDER BY, so SQL does not fix the order of the returned rows.
	 */
	private String getAllAssetQuery() {
		StringBuilder query = new StringBuilder();
		query.append("select a.id,a.externalId,a.attribute1,a.attribute2,a.attribute3,a.attribute4,a.attribute5,a.attribute6,a.attribute7,a.attribute8,a.attribute9,a.attribute10,a.attribute11,a.attribute12,a.attribute13,a.attribute14,a.attribute15,a.customer_fk,a.product_fk from ComplaintAsset a");
		return query.toString();
	}
	
	
	
	/**
	 * Rows are sorted by externalId so that pages do not overlap. For example, pageSize 20 and
	 * offset 40 give "LIMIT 20 OFFSET 40", which is rows 41 to 60, the third page.
	 */
	public List<ComplaintAssetDTO> getAllAssetsPagination(int pageSize, int offset) {
		List<ComplaintAssetDTO> assetList = null;
		try {
			assetList = getDao(type).queryRaw(getAssetList(pageSize, offset), new ComplaintAssetRowMapper()).getResults();
		} catch (SQLException e) {
			Log.e("ComplaintAssetDTO", "exception", e);
		}
		return assetList;
	}
	
	private String getAssetList(int pageSize, int offset) {
		StringBuilder query = new StringBuilder();
		query.append("select a.id,a.externalId,a.attribute1,a.attribute2,a.attribute3,a.attribute4,a.attribute5,a.attribute6,a.attribute7,a.attribute8,a.attribute9,a.attribute10,a.attribute11,a.attribute12,a.attribute13,a.attribute14,a.attribute15,a.customer_fk,a.product_fk from ComplaintAsset a ");
		query.append("ORDER BY a.externalId LIMIT " + pageSize + " OFFSET " + offset);
		return query.toString();
	}
	
	
	public List<ComplaintAssetDTO> getAllAssets() {
		List<ComplaintAssetDTO> assetList = null;
		try {
			assetList = getDao(type).queryRaw(getAllAssetQuery(), new ComplaintAssetRowMapper()).getResults();
		} catch (SQLException e) {
			Log.e("ComplaintAssetDTO", "exception", e);
		}
		return assetList;
	}
	
	private class ComplaintAssetRowMapper implements RawRowMapper<ComplaintAssetDTO> {
		@Override
		public ComplaintAssetDTO mapRow(String[] row, String[] resultColumns) throws SQLException {
			return new ComplaintAssetDTO(resultColumns[0], resultColumns[1], resultColumns[2], resultColumns[3], resultColumns[4], resultColumns[5], resultColumns[6],
					resultColumns[7], resultColumns[8], resultColumns[9], resultColumns[10], resultColumns[11], resultColumns[12], resultColumns[13], resultColumns[14], resultColumns[15], resultColumns[16], resultColumns[17], resultColumns[18]);
		}
	}
	
	/**
	 * Logs the requested id at info level. On failure it prints the stack trace instead of logging
	 * and returns null.
	 */
	public ComplaintAsset getComplaintAssetById(int assetId) {
		Log.i("assetId","---"+assetId);
		ComplaintAsset ComplaintAsset = null;
		try {
			QueryBuilder<ComplaintAsset, Integer> qb = getDao(type).queryBuilder();
			qb.where().eq("id", assetId);
			ComplaintAsset = qb.queryForFirst();

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return ComplaintAsset;
	}
	
	public List<ComplaintAssetDTO> getAllAssetsExternal(String externalId) {
		List<ComplaintAssetDTO> assetList = null;
		try {
			assetList = getDao(type).queryRaw(getAllAssetQueryExternal(externalId), new ComplaintAssetRowMapper()).getResults();
		} catch (SQLException e) {
			Log.e("ComplaintAssetDTO", "exception", e);
		}
		return assetList;
	}
	
	/**
	 * column picks which field is matched and searchText may appear anywhere inside it. The result
	 * is null when the query fails.
	 */
	public List<ComplaintAssetDTO> getAssetSearch(String searchText, String column) {
		List<ComplaintAssetDTO> assetList = null;
		try {
			assetList = getDao(type).queryRaw(getAssetSearchQuery(searchText, column), new ComplaintAssetRowMapper()).getResults();
		} catch (SQLException e) {
			Log.e("ComplaintAssetDTO", "exception", e);
		}
		return assetList;
	}
	
	/**
	 * String.valueOf turns a null argument into the text "null" rather than failing. A search for
	 * O'Neil becomes the literal '%O''Neil%'.
	 */
	private String getAssetSearchQuery(String searchText, String column) {
		StringBuilder query = new StringBuilder();
		query.append("select a.id,a.externalId,a.attribute1,a.attribute2,a.attribute3,a.attribute4,a.attribute5,a.attribute6,a.attribute7,a.attribute8,a.attribute9,a.attribute10,a.attribute11,a.attribute12,a.attribute13,a.attribute14,a.attribute15,a.customer_fk,a.product_fk from ComplaintAsset a ");
		// quotes are doubled so the search text stays inside the SQL literal
		query.append("where a.\"" + String.valueOf(column).replace("\"", "\"\"") + "\" LIKE '%" + String.valueOf(searchText).replace("'", "''") + "%'");
		query.append(" ORDER BY a.externalId");
		return query.toString();
	}
	
	
	
	
	
	/**
	 * Matches externalId exactly, unlike the LIKE search above.
	 */
	private String getAllAssetQueryExternal(String externalId) {
		StringBuilder query = new StringBuilder();
		query.append("select a.id,a.externalId,a.attribute1,a.attribute2,a.attribute3,a.attribute4,a.attribute5,a.attribute6,a.attribute7,a.attribute8,a.attribute9,a.attribute10,a.attribute11,a.attribute12,a.attribute13,a.attribute14,a.attribute15,a.customer_fk,a.product_fk from ComplaintAsset a ");
		// quotes are doubled so the id stays inside the SQL literal
		query.append("where a.externalId = '" + String.valueOf(externalId).replace("'", "''") + "'");
		return query.toString();
	}
}
