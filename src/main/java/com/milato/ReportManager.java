/*
 * Sends a named analytics event to Flurry and writes it to the log.
 */
package com.milato;

import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public class ReportManager {

    private static final String TAG = "ReportManager";
    private static final ReportManager REPORT_MANAGER = new ReportManager();

    private ReportManager() {
    }

    public static ReportManager getInstance() {
        return REPORT_MANAGER;
    }

    /**
     * The event name joins the tag and the event, so waterfall_ba_ and ad_load give
     * waterfall_ba_ad_load. Null params become an empty map, and an exception from Flurry is
     * logged instead of thrown.
     */
    public void reportEvent(String adTag, String reportEvent, HashMap<String, String> params) {
        if (params == null) {
            params = new HashMap<>();
        }
        try {
            FlurryAgent.logEvent(adTag + reportEvent, params);
        } catch (Exception e) {
            Log.e(adTag, e.toString());
        }
        Log.e(adTag, "reportEvent " + reportEvent + " params" + params);
    }
}
