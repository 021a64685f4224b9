package com.ralletro.core.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;

/**
 * The application context, and what the manifest says about this app: its package, its
 * meta-data and its launcher activity.
 */
public class ContextUtil {
    private static final String TAG = "ContextUtil";

    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static String getPackageName() {
        return context.getPackageName();
    }

    /**
     * The manifest's meta-data, or null when the app has none.
     */
    private static Bundle getMetaDataBundle() {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (Exception e) {
            Log.e(TAG, "getMetaData: " + e);
        }
        return null;
    }

    /**
     * The string value of the manifest's meta-data under key, or null when there is none.
     */
    public static String getMetaData(String key) {
        Bundle metaData = getMetaDataBundle();
        if (metaData == null || metaData.get(key) == null) {
            return null;
        }
        return String.valueOf(metaData.get(key));
    }

    /**
     * The integer value of the manifest's meta-data under key, or 0 when there is none.
     */
    public static int getMetaDataInt(String key) {
        Bundle metaData = getMetaDataBundle();
        return metaData == null ? 0 : metaData.getInt(key);
    }

    /**
     * The class name of the activity that the launcher starts, or null when there is none.
     */
    public static String getLauncherActivityName() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(context.getPackageName());
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
            return info.activityInfo.name;
        }
        return null;
    }
}
