package com.ralletro.core.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * Holds the application's resources for code that has no context of its own.
 */
public class ResMgr {
    private static Resources resources;

    public static void init(Context context) {
        resources = context.getApplicationContext().getResources();
    }
}
