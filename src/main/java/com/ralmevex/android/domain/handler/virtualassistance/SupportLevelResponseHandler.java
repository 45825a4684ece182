/*
 * Receives the JSON list of virtual-assistance support levels from a Volley request and stores new
 * ones on a background thread. A non-null reply starts the instance's HandlerThread and posts
 * message 1. The handler on that thread maps the JSON with Gson, persists each level whose name is
 * not stored yet, then quits the looper.
 */
package com.ralmevex.android.domain.handler.virtualassistance;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ralmevex.android.domain.model.VirtualAssistanceLevel;
import com.ralmevex.android.domain.repository.VirtualSupportLevelRepository;
import com.ralmevex.android.ui.skypeActivity.SupportLevelDTO;

import org.json.JSONObject;

import java.util.List;

public class SupportLevelResponseHandler implements Response.ErrorListener, Response.Listener<JSONObject> {

    private static final String TAG = "SupportLevel";
    /**
     * Started on the first non-null response. A HandlerThread cannot be restarted, so each
     * instance serves one response.
     */
    HandlerThread thread = new HandlerThread("SupportLevel");
    private VirtualSupportLevelRepository virtualSupportLevelRepository = VirtualSupportLevelRepository.getInstance();


    public SupportLevelResponseHandler() {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Errors are only logged and leave storage unchanged.
        Log.e(TAG, "error-1" + error.getMessage() + "--error-2--" + error.toString());
    }

    @Override
    public void onResponse(final JSONObject response) {
        if (response != null) {
            thread.start();
            Handler handler = new Handler(thread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        Log.e("SupportLevel-response", "--" + response);
                        try {

                            Gson mapper = new GsonBuilder().create();
                            SupportLevelDTO supportLevelDTO=mapper.fromJson(response.toString(),SupportLevelDTO.class);
                            List<VirtualAssistanceLevel> supportLevelList = supportLevelDTO.getGetSupportLevel();

                            for (VirtualAssistanceLevel level : supportLevelList) {
                                // Levels are matched by name only, so a level whose name is
                                // already stored is neither persisted again nor updated, even if
                                // its other fields changed.
                                VirtualAssistanceLevel va = virtualSupportLevelRepository.getNameByLevel(level.getName());
                                if (va == null) {
                                    // The incoming id is kept as the server id before persisting.
                                    level.setServerId(level.getId());
                                    virtualSupportLevelRepository.persist(level);
                                }

                            }
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                        // Runs after the try, so the thread ends even when mapping throws.
                        thread.getLooper().quit();
                    }
                }
            };
            handler.sendEmptyMessage(1);

        }
    }


}
