/*
 * Singleton repository for ProductImage. getByProductId compares the given value against the image
 * table's id column and returns the first match, or null when there is no match or the query
 * fails.
 */
package com.ralmevex.android.domain.repository;

import com.j256.ormlite.stmt.QueryBuilder;
import com.ralmevex.android.domain.model.ProductImage;
import com.ralmevex.android.util.Log;

import java.sql.SQLException;

public class ProductImageRepository extends BaseRepository<ProductImage>{
	
	private static ProductImageRepository instance;
	private static final String TAG = "ProductRepository";
	
	/**
	 * Use getInstance method instead.
	 */
	private ProductImageRepository() {
		super(ProductImage.class);
	}
	
	public static ProductImageRepository getInstance() {
		if (instance == null) {
			instance = new ProductImageRepository();
		}
		return instance;
	}
	
	public ProductImage getByProductId(int productId) {
		ProductImage obj = null;
		try {
			QueryBuilder<ProductImage, Integer> qb = getDao(type).queryBuilder();
			qb.where().eq("id", productId);
			obj= qb.queryForFirst();

		} catch (SQLException sqle) {
			Log.e(TAG, "exception",sqle);
		}
		return obj;
	}
	
}
