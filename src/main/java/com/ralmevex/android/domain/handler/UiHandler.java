/*
 * One-method interface whose receive callback is given the HandlerContext of the request.
 */
package com.ralmevex.android.domain.handler;

import com.ralmevex.android.domain.model.HandlerContext;

/**
 * handles a received response.
 *
 */
public interface UiHandler {

    void receive(final HandlerContext handlerContext);
}
