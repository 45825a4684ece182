/*
 * When the server reply contains errorCode 200, marks the stored location point clean, stamps the
 * sync time and saves it. It then appends the point's latitude, longitude and id to the log file.
 * Other replies change nothing.
 */
package com.ralmevex.android.domain.handler;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralmevex.android.domain.model.HandlerContext;
import com.ralmevex.android.domain.model.LocationStore;
import com.ralmevex.android.domain.repository.LocationStoreRepository;
import com.ralmevex.android.util.CommonUtil;
import com.ralmevex.android.util.Log;

import java.util.Date;

public class SaveLocationHandler implements ResponseHandler {

    private static LocationStoreRepository repository = LocationStoreRepository.getInstance();

    @Override
    public void processResponse(String xml, HandlerContext handlerContext) {
        Log.d("JDOE-Location", "---" + xml + handlerContext.getModel());
        if(xml != null && xml.toString().contains("<errorCode>200</errorCode>")) {
            LocationStore model = (LocationStore) handlerContext.getModel();
            model.setDirty(false);
            model.setSyncDateTime(new Date());
            repository.saveOrUpdate(model);

            try {
                // A failure to write the log is printed and does not undo the save above.
                CommonUtil.writeLogToFile("Save Location Handler " + model.getLatitude() + model.getLongitude() + model.getId());
            }catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }

        }
    }
}
