/*
 * A lazily made singleton. init stores the application context. Activities register in onCreate
 * and unregister in onDestroy, and only a weak reference is kept, so a finished activity can still
 * be collected.
 */
package com.ralletro.core.dialog;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Knows the game's activity while it lives, the host for the app's dialogs.
 */
public class DialogManager {
    private static DialogManager instance;

    private Context context;

    /**
     * It starts as an empty reference, so get() gives null rather than throwing before any
     * onCreate.
     */
    private WeakReference<Activity> activityWeakReference = new WeakReference<>(null);

    public static DialogManager getInstance() {
        if (instance == null) {
            instance = new DialogManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void onCreate(Activity activity) {
        activityWeakReference = new WeakReference<>(activity);
    }

    public void onDestroy(Activity activity) {
        // The identity check means an older activity destroyed after a newer one's onCreate does
        // not clear the newer registration.
        if (activityWeakReference.get() == activity) {
            activityWeakReference.clear();
        }
    }
}
