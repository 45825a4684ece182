/*
 * Declares a single product-loading operation that takes no arguments and returns nothing.
 */
package com.ralmevex.android.domain.service;

public interface ProductService {

    void getAllProducts();
}
