package com.ralletro.core.toast;

import android.app.Application;

/**
 * Gives toasts the application's context, so a toast outlives the activity that asked for it.
 */
public class ToastHook {
    private static Application application;

    public static void hook(Application app) {
        application = app;
    }
}
