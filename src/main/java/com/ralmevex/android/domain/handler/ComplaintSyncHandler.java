/*
 * Receives the reply to a complaint acknowledgement and only prints and logs it; nothing is parsed
 * or stored.
 */
package com.ralmevex.android.domain.handler;

import com.ralmevex.android.domain.model.HandlerContext;
import com.ralmevex.android.util.Log;

public class ComplaintSyncHandler implements
		ResponseHandler {

	@Override
	public void processResponse(final String xml,
			final HandlerContext context) {
	
		System.out.println("ComplaintSyncHandler INSIDE ");
		Log.e("ComplaintSync", "---"+xml);
		
	}
}
