/*
 * A lazily made process-wide holder for one Volley queue. The queue is built on the first
 * addToRequestQueue call from that call's context, and later contexts are only used to submit.
 */
package com.dorvabex.waterfall.sdk.config;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley request queue, made on first use with the application context.
 */
public class VolleyInstance {
    private static VolleyInstance instance;

    private RequestQueue requestQueue;

    public static VolleyInstance getInstance() {
        if (instance == null) {
            instance = new VolleyInstance();
        }
        return instance;
    }

    public <T> void addToRequestQueue(Context context, Request<T> request) {
        if (requestQueue == null) {
            // The application context keeps the long-lived queue from holding on to an activity.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        requestQueue.add(request);
    }
}
