/*
 * Mirrors the server's product catalogue into local storage from an XML response. It deletes
 * stored products missing from the server list. It then persists or updates every server product
 * along with its image, and records the product version through the user service.
 */
package com.ralmevex.android.domain.handler;

import com.ralmevex.android.domain.model.HandlerContext;
import com.ralmevex.android.domain.model.Product;
import com.ralmevex.android.domain.repository.ProductImageRepository;
import com.ralmevex.android.domain.repository.ProductRepository;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.util.Log;
import com.ralmevex.android.util.XmlUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProductResponseHandler implements ResponseHandler {

	private final static String TAG = ProductResponseHandler.class.getSimpleName();
	private static UserService userService = UserServiceImpl.getInstance();
	private static ProductRepository productRepository = ProductRepository.getInstance();
	private static ProductImageRepository productImageRepository = ProductImageRepository.getInstance();
	
	@Override
	public void processResponse(String response, HandlerContext handlerContext) {
		if(response != null){
			List<Product> xmlProducts =  XmlUtil.parseProduct(response);
		    Log.d(TAG, "No. of products found in server : " + xmlProducts.size());
			
			// The set operations use Product's equals and hashCode, so duplicates in the XML
			// collapse into one entry.
			Set<Product> xmlProductSet = new HashSet<>(xmlProducts);
			Set<Product> dbProductSet = new HashSet<>(productRepository.getAll());
			Log.d(TAG, "XML PRO : " + xmlProductSet.size());
			Log.d(TAG, "DB PRO : " + dbProductSet.size());
			Set<Product> products = new HashSet<>(dbProductSet);
			// Stored minus server: with stored {A,B,C} and server {B,C,D}, only A is deleted.
			products.removeAll(xmlProductSet);
			if(products.size() > 0){
				productRepository.delete(new ArrayList(products));	
			}
			products = new HashSet<>(xmlProductSet);
			xmlProductSet.removeAll(dbProductSet);
			// Every server product is written, not only new ones; in the example, B and C are
			// updated, D is persisted, and each gets the current time as its created date.
			for(Product product : products){
				product.setCreatedDate(new Date());
				// Whether to insert or update is decided by looking the product up by its product
				// id.
				Product temp = productRepository.getByProductId(product.get_id());
				if (temp == null) {
					productRepository.persist(product);
					productImageRepository.persist(product.getProductImage());
				}else {
					productRepository.update(product);
					productImageRepository.update(product.getProductImage());
				}
			}
			
			userService.updateProductVersion();
		}
		
	}

}
