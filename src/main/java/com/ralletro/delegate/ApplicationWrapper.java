/*
 * The host constructs this wrapper, which registers it for lifecycle callbacks, and must then call
 * onCreate. onCreate sets up core helpers and picks the game activity's class name: the
 * MAIN_ACTIVITY metadata, or the launcher activity when that is missing or empty. Until onCreate
 * has run, the name is null, so created and destroyed activities trigger nothing.
 */
package com.ralletro.delegate;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.milato.AppBanner;
import com.ralletro.core.config.AssetConfigManager;
import com.ralletro.core.dialog.DialogManager;
import com.ralletro.core.log.LogManager;
import com.ralletro.core.model.sp.SPManager;
import com.ralletro.core.toast.ToastHook;
import com.ralletro.core.utils.ContextUtil;
import com.ralletro.core.utils.ResMgr;

/**
 * Wraps the host Application. It runs shared setup in onCreate and ties DialogManager and the
 * banner to the lifecycle of one activity, the game's main activity.
 */
public class ApplicationWrapper implements Application.ActivityLifecycleCallbacks {

    private final Application app;

    private String gameLauncherActivityName;

    public ApplicationWrapper(Application application) {
        this.app = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    public void onCreate() {
        ToastHook.hook(app);
        ResMgr.init(app);
        // ContextUtil is set up before the getMetaData calls below, which read from it.
        ContextUtil.init(app);
        AssetConfigManager.getInstance().init(app);
        SPManager.getInstance().init(app);
        LogManager.getInstance().init(app, ContextUtil.getMetaData("FLURRY_KEY"));
        // A second LogManager init overload, given the numeric ETP_KEY and the PACKAGE_ID
        // metadata.
        LogManager.getInstance().init(app, ContextUtil.getMetaDataInt("ETP_KEY"),
                ContextUtil.getMetaData("PACKAGE_ID"));
        DialogManager.getInstance().init(app);

        String mainActivity = ContextUtil.getMetaData("MAIN_ACTIVITY");
        if (mainActivity == null || mainActivity.isEmpty()) {
            gameLauncherActivityName = ContextUtil.getLauncherActivityName();
        } else {
            gameLauncherActivityName = mainActivity;
        }

        Log.i("ralletro", "gameLauncherActivityName: " + gameLauncherActivityName);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Log.i("ralletro", activity.getComponentName().getClassName() + ": Created");
        // Compares the fully qualified class name, so the banner and dialogs attach to the same
        // class that AppOpenActivity starts. This runs on every creation, including a re-creation
        // after a configuration change, and each one schedules another banner.
        if (!TextUtils.isEmpty(gameLauncherActivityName) && gameLauncherActivityName.equals(activity.getComponentName().getClassName())) {
            DialogManager.getInstance().onCreate(activity);
            AppBanner.addBannerAd(activity);
        }
        try {
            String launcherActivityName = ContextUtil.getLauncherActivityName();
            launcherActivityName.equals(activity.getComponentName().getClassName());
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.i("ralletro", activity.getComponentName().getClassName() + ": Started");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.i("ralletro", activity.getComponentName().getClassName() + ": Resumed");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.i("ralletro", activity.getComponentName().getClassName() + ": Paused");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.i("ralletro", activity.getComponentName().getClassName() + ": Stopped");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Log.i("ralletro", activity.getComponentName().getClassName() + ": SaveInstanceState");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.i("ralletro", activity.getComponentName().getClassName() + ": Destroyed");

        // The banner has no teardown here; its delayed task already skips a destroyed activity.
        if (!TextUtils.isEmpty(gameLauncherActivityName) && gameLauncherActivityName.equals(activity.getComponentName().getClassName())) {
            DialogManager.getInstance().onDestroy(activity);
        }
    }
}
