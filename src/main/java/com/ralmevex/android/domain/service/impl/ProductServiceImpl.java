/*
 * Requests the product master list from the server for the user stored in the session; a
 * ProductResponseHandler processes the reply through HttpConnector. getAllProducts relies on the
 * static session, which getInstance sets, so getInstance must have run before it.
 */
package com.ralmevex.android.domain.service.impl;

import com.ralmevex.android.SessionManager;
import com.ralmevex.android.domain.handler.ProductResponseHandler;
import com.ralmevex.android.domain.model.HandlerContext;
import com.ralmevex.android.domain.model.Product;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.service.ProductService;
import com.ralmevex.android.util.Constants;
import com.ralmevex.android.util.HttpConnector;
import com.ralmevex.mobile.ApplicationContext;

public class ProductServiceImpl implements ProductService
{
    private static ProductService instance;
    private static SessionManager session;

    public static ProductService getInstance()
    {
        // Replaced on every getInstance call, even when the instance already exists.
        session = new SessionManager(ApplicationContext.getContext());

        if (instance == null)
        {
            instance = new ProductServiceImpl();
        }
        return instance;
    }

    @Override
    public void getAllProducts()
    {
        final String userId = session.getUserDetails().get("id");
        final String _pas = session.getUserDetails().get("password");

        User user = new User(userId, _pas);

        String url = Constants.getUrlToGetProductMaster();

        Product product = new Product(user);

        HandlerContext handlerContext = new HandlerContext(new ProductResponseHandler(), product,
                url, Constants.HttpType.POST);

        HttpConnector httpConnector = new HttpConnector();
        // isWorkflow is a static field of HttpConnector, so setting it here applies to every
        // HttpConnector, not only this one.
        HttpConnector.isWorkflow = true;


        httpConnector.postData(handlerContext);
    }

}
