/*
 * A lazily made singleton for the app's private preferences file, named by SP_NAME. init must run
 * first; until then sharedPreferences is null.
 */
package com.ralletro.core.model.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds the app's own shared preferences, opened once at start.
 */
public class SPManager {
    private static final String SP_NAME = "ralletro_sp";

    private static SPManager instance;

    private SharedPreferences sharedPreferences;

    public static SPManager getInstance() {
        if (instance == null) {
            instance = new SPManager();
        }
        return instance;
    }

    public void init(Context context) {
        // MODE_PRIVATE keeps the file to this app's uid.
        sharedPreferences = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
