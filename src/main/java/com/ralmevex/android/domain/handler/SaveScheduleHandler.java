/*
 * When the reply contains responseCode 200, clears the dirty flag on the context's complaint
 * schedule and updates it; other replies are only logged. Unlike the other save handlers, it
 * stores no server id or sync time.
 */
package com.ralmevex.android.domain.handler;

import com.ralmevex.android.domain.model.ComplaintSchedule;
import com.ralmevex.android.domain.model.HandlerContext;
import com.ralmevex.android.domain.repository.ComplaintScheduleRepository;
import com.ralmevex.android.util.Log;

public class SaveScheduleHandler implements ResponseHandler {

    private static final String TAG = SaveScheduleHandler.class.getSimpleName();
    private static ComplaintScheduleRepository repository = ComplaintScheduleRepository.getInstance();

    @Override
    public void processResponse(String xml, HandlerContext handlerContext) {
        Log.d(TAG, "XML RESPONSE : " + xml);
        if(xml != null && xml.toString().contains("<responseCode>200</responseCode>")) {
            ComplaintSchedule model = (ComplaintSchedule) handlerContext.getModel();
            model.setDirty(false);
	        repository.update(model);
        }
    }
}
