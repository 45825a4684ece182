/*
 * Receives the JSON list of virtual-assistant support ids from a Volley request and syncs it into
 * local storage off the calling thread. On a non-null reply, onResponse starts the instance's
 * HandlerThread and posts message 1 to a handler on its looper. That handler maps the JSON with
 * Gson, inserts assistants not stored yet, updates those whose incoming version is higher, then
 * quits the looper, which ends the thread. Errors are only logged.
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
import com.ralmevex.android.domain.model.VirtualAssistant;
import com.ralmevex.android.domain.repository.VirtualSupportidsRepository;
import com.ralmevex.android.ui.skypeActivity.SupportIdsDTO;

import org.json.JSONObject;

import java.util.List;

public class SupportIdResponseHandler implements Response.ErrorListener, Response.Listener<JSONObject> {

    private static final String TAG = "SupportLevel";
    /**
     * A HandlerThread can be started once, so an instance handles a single non-null response; a
     * second start throws IllegalThreadStateException.
     */
    HandlerThread thread = new HandlerThread("SupportId");
    VirtualSupportidsRepository virtualSupportidsRepository= VirtualSupportidsRepository.getInstance();
    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e(TAG, "error-1" + error.getMessage() + "--error-2--" + error.toString());
    }

    @Override
    public void onResponse(final JSONObject response) {
        if (response != null) {
            thread.start();
            // getLooper blocks until the started thread has prepared its looper, so this handler
            // runs its messages on the background thread.
            Handler handler = new Handler(thread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // Only message 1 does work; it is the one sent at the end of onResponse.
                    if (msg.what == 1) {
                        Log.e("SupportId-response", "--" + response);

                        try {

                            Gson mapper = new Gson();
                            SupportIdsDTO supportIdsDTO=mapper.fromJson(response.toString(),SupportIdsDTO.class);
                            List<VirtualAssistant> virtualAssistantList = supportIdsDTO.getSupportIds();

                            for (VirtualAssistant virtualAssistant:virtualAssistantList)
                             {

                                 String name = "";
                                 String workLocation="";
                                 // The stored record is found by its server id, matched against
                                 // the incoming id.
                                 VirtualAssistant va = virtualSupportidsRepository.getVirtualAssistantByServerId(virtualAssistant.getId());

                                 // Nothing happens when the stored version is equal or newer: with
                                 // a local version of 3, incoming version 3 is skipped and version
                                 // 4 is accepted.
                                 if(va==null || virtualAssistant.getVersion()>va.getVersion()){

                                     if (va == null) {

                                         // A new record gets the incoming id as its server id, and
                                         // its first name, last name and work-location text are
                                         // copied into the generic attribute fields.
                                         int serverId = virtualAssistant.getId();
                                         int level = virtualAssistant.getVirtualAssistanceLevelId();
                                         name=virtualAssistant.getFirstName();
                                         String lastName = virtualAssistant.getLastName();
                                         String email = virtualAssistant.getScope();
                                         // The list's toString text loses its brackets, so work
                                         // locations [A, B] become "A, B".
                                         workLocation = virtualAssistant.getUserWorkLocation().toString().replace("[", "");
                                         workLocation = workLocation.replace("]", "");

                                         virtualAssistant.setServerId(serverId);
                                         virtualAssistant.setVirtualAssistanceLevelId(level);
                                         virtualAssistant.setScope(email);
                                         virtualAssistant.setAttribute1(name);
                                         virtualAssistant.setAttribute2(lastName);
                                         virtualAssistant.setAttribute3(workLocation);

                                         Log.e("Scope", "----" + email + "--" + level);
                                         virtualSupportidsRepository.persist(virtualAssistant);

                                     }
                                     else{

                                         // The update path refreshes only the name and
                                         // work-location attributes; the other fields stay as Gson
                                         // mapped them.
                                         Log.e("VA-Version", "----" + virtualAssistant.getVersion() + "--" + va.getVersion());

                                         name=virtualAssistant.getFirstName();
                                         String lastName=virtualAssistant.getLastName();
                                         workLocation = virtualAssistant.getUserWorkLocation().toString().replace("[", "");
                                         workLocation = workLocation.replace("]", "");

                                         virtualAssistant.setAttribute3(workLocation);
                                         virtualAssistant.setAttribute1(name);
                                         virtualAssistant.setAttribute2(lastName);


                                         virtualSupportidsRepository.update(virtualAssistant);

                                     }

                                 }
                            }

                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                        // Runs after the try, so the thread ends after the single message whether
                        // or not mapping succeeded; an exception stops the rest of the list.
                        thread.getLooper().quit();
                    }
                }
            };
            // Starts the work; onResponse returns at once while the mapping runs on the background
            // thread.
            handler.sendEmptyMessage(1);
        }
    }


}
