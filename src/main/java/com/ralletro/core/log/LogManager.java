package com.ralletro.core.log;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.flurry.android.FlurryAgent;

/**
 * Starts the analytics (Flurry) that event reports go to, and keeps the ids of the app's own log.
 */
public class LogManager {
    private static final String TAG = "LogManager";

    private static LogManager instance;

    private int etpKey;

    private String packageId;

    public static LogManager getInstance() {
        if (instance == null) {
            instance = new LogManager();
        }
        return instance;
    }

    /**
     * Starts Flurry with the given key; a missing key leaves it off.
     */
    public void init(Context context, String flurryKey) {
        if (TextUtils.isEmpty(flurryKey)) {
            Log.w(TAG, "no Flurry key");
            return;
        }
        new FlurryAgent.Builder().build(context, flurryKey);
    }

    public void init(Context context, int etpKey, String packageId) {
        this.etpKey = etpKey;
        this.packageId = packageId;
    }
}
