/*
 * Callback contract: a raw response string with its request's HandlerContext.
 */
package com.ralmevex.android.domain.handler;

import com.ralmevex.android.domain.model.HandlerContext;

public interface ResponseHandler {
	void processResponse(String response, HandlerContext handlerContext);
}
