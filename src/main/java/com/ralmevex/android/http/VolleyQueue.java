/*
 * Holds one lazily created Volley RequestQueue for the whole process. getInstance builds it on the
 * first call from the application context, and addToRequestQueue tags requests and puts them on
 * it.
 */
package com.ralmevex.android.http;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.ralmevex.mobile.ApplicationContext;

/**
 * The app's one Volley request queue.
 */
public class VolleyQueue {

    private static VolleyQueue instance;

    private final RequestQueue requestQueue;

    private VolleyQueue() {
        requestQueue = Volley.newRequestQueue(ApplicationContext.getContext());
    }

    /**
     * Synchronized so that two threads making the first call cannot build two queues.
     */
    public static synchronized VolleyQueue getInstance() {
        if (instance == null) {
            instance = new VolleyQueue();
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        // The tag lets the queue's cancelAll(tag) cancel a group of requests together.
        request.setTag(tag);
        requestQueue.add(request);
    }
}
