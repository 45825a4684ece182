/*
 * Queries products through the inherited DAO. In getAll and getByProductType it attaches each
 * product's image from ProductImageRepository, using one extra query per product.
 * getCursorForMatchingProducts runs a full-text MATCH over product_master, with a match string
 * built by appendWildcard so that each search word becomes a prefix term, and returns the
 * underlying Android Cursor still open. Query failures are logged and give null, or false for
 * getByProductTypeNull.
 */
package com.ralmevex.android.domain.repository;

import android.database.Cursor;
import android.text.TextUtils;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralmevex.android.domain.model.Product;
import com.ralmevex.android.domain.model.ProductImage;
import com.ralmevex.android.util.Log;

import java.sql.SQLException;
import java.util.List;

public class ProductRepository extends BaseRepository<Product> {

	private static ProductRepository instance;
	private static final String TAG = "ProductRepository";
	private ProductImageRepository productImageRepository;

	/**
	 * Use getInstance method instead.
	 */
	private ProductRepository() {
		super(Product.class);
		// The image repository is taken once, when the singleton is created, and reused for every
		// per-product image lookup.
		productImageRepository = ProductImageRepository.getInstance();
	}

	public static ProductRepository getInstance() {
		if (instance == null) {
			instance = new ProductRepository();
		}
		return instance;
	}

	public Cursor getCursorForMatchingProducts(String search) {
		Cursor oldCursor = null;
		try {

			// The same wildcarded text is applied to the name, description and category columns,
			// joined with OR. For example, the search "red shoe" becomes the match string
			// "name:red* shoe* OR  description:red* shoe* OR category:red* shoe*".
			oldCursor = ((AndroidDatabaseResults) this
					.getDao(type)
					.queryRaw("SELECT * FROM product_master WHERE product_master MATCH ?",
							"name:" + appendWildcard(search) + " OR  description:"
									+ appendWildcard(search) + " OR category:"
									+ appendWildcard(search)).closeableIterator().getRawResults()).getRawCursor();

		} catch (SQLException ex) {
			Log.e(TAG, "Exception", ex);
		}
		return oldCursor;
	}

	public Product getByProductId(int id) {
		Product obj = null;
		try {
			QueryBuilder<Product, Integer> qb = getDao(type).queryBuilder();
			qb.where().eq("id", id);
			obj = qb.queryForFirst();

		} catch (SQLException sqle) {
			Log.e(TAG, "exception", sqle);
		}
		return obj;
	}

	public List<Product> getAllExpenseType() {
		List<Product> obj = null;
		try {
			QueryBuilder<Product, Integer> qb = getDao(type).queryBuilder();
			// Selects only products whose type is exactly "Expense". Any exception is logged here,
			// not only SQLException.
			qb.where().eq("type", "Expense");
			obj = qb.query();

		} catch (Exception sqle) {
			Log.e(TAG, "exception", sqle);
		}
		return obj;
	}

	/**
	 * Appends wildcard matching character to search queries entered by user.
	 */
	private String appendWildcard(String searchQuery) {
		// A null or empty query is returned unchanged. Otherwise every word gets a trailing
		// asterisk, and empty pieces left by repeated or edge spaces are skipped. For example, "
		// red  shoe" becomes "red* shoe*", and "boot" becomes "boot*".
		String result = searchQuery;
		if (!TextUtils.isEmpty(searchQuery)) {
			final StringBuilder modifiedQuery = new StringBuilder();
			if (searchQuery.contains(" ")) {
				for (String query : TextUtils.split(searchQuery, " ")) {
					if (query.length() == 0) {
						continue;
					}
					modifiedQuery.append(query).append("*").append(" ");
				}
				result = modifiedQuery.toString().trim();
			} else {
				result = searchQuery + "*";
			}
		}
		return result;
	}

	@Override
	public List<Product> getAll() {
		try {
			List<Product> pList = this.getDao(type).queryForAll();
			if (pList != null) {
				// Makes one image query per product, so the cost grows with the number of
				// products. If no image exists, a product gets a null image.
				for (int i = 0; i < pList.size(); i++) {
					ProductImage img = productImageRepository
							.getByProductId(pList.get(i).get_id());
					pList.get(i).setProductImage(img);
				}
				return pList;
			}

		} catch (final SQLException sqle) {
			Log.e(TAG, "Exception", sqle);
		}
		return null;
	}

	public List<Product> getByProductType(String prodType) {
		try {
			QueryBuilder<Product, Integer> qb = getDao(type).queryBuilder();
			qb.where().eq("type", prodType);
			List<Product> pList = qb.query();
			// Images are attached in the same way as in getAll. The method returns null only if
			// the query fails.
			if (pList != null) {
				for (int i = 0; i < pList.size(); i++) {
					ProductImage img = productImageRepository
							.getByProductId(pList.get(i).get_id());
					pList.get(i).setProductImage(img);
				}
				return pList;
			}

		} catch (SQLException sqle) {
			Log.e(TAG, "exception", sqle);
		}
		return null;
	}

	public boolean getByProductTypeNull() {
		List<Product> obj = null;
		try {
			QueryBuilder<Product, Integer> qb = getDao(type).queryBuilder();
			// Matches a type of exactly one space character, not SQL NULL and not an empty string.
			// The method returns true when at least one such product exists.
			qb.where().eq("type", " ");
			obj = qb.query();

			if (obj != null && obj.size() > 0)
				return true;
			else
				return false;
		} catch (SQLException sqle) {
			Log.e(TAG, "exception", sqle);
		}
		return false;
	}
	
	/**
	 * Failures here go to ThrowableExtension.printStackTrace instead of Log, and the method then returns null.
	 */
	public List<Product> getProductsByName() {
		List<Product> obj = null;
		try {
			QueryBuilder<Product, Integer> qb = getDao(type).queryBuilder();
			// Products are sorted by name in descending order, with the distinct flag set on the
			// query.
			qb.orderBy("name", false).distinct();
			obj = qb.query();

		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return obj;
	}

}
