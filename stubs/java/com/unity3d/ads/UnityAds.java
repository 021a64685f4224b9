// A stand-in for the Unity Ads SDK, not the SDK: only the members this project calls. Results
// arrive later on the main thread. State is per "process": initialize with another Application
// starts from fresh state; tests may also reset the public fields.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class UnityAds {
    public enum UnityAdsInitializationError { INVALID_ARGUMENT }
    public enum UnityAdsLoadError { INITIALIZE_FAILED, INVALID_ARGUMENT, NO_FILL }
    public enum UnityAdsShowError { NOT_INITIALIZED, NOT_READY, ALREADY_SHOWING }
    public enum UnityAdsShowCompletionState { COMPLETED }

    /** Set only by tests: every load fails with NO_FILL. */
    public static boolean noFill;
    public static Context app;
    public static volatile boolean initialized;
    /** Placements loaded and not yet shown. */
    public static final Set<String> loaded = ConcurrentHashMap.newKeySet();
    public static boolean showing;

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void initialize(Context context, String gameId, IUnityAdsInitializationListener listener) {
        initialize(context, gameId, false, listener);
    }

    /** A game id is a number; any other id fails with INVALID_ARGUMENT. */
    public static void initialize(Context context, String gameId, boolean testMode, IUnityAdsInitializationListener listener) {
        if (context.getApplicationContext() != app) {
            app = context.getApplicationContext();
            initialized = showing = false;
            loaded.clear();
        }
        boolean valid = gameId.matches("[0-9]+");
        post(() -> {
            if (valid) {
                initialized = true;
                listener.onInitializationComplete();
            } else {
                listener.onInitializationFailed(UnityAdsInitializationError.INVALID_ARGUMENT, "invalid game id: " + gameId);
            }
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }

    static UnityAdsLoadError loadError(String placementId) {
        return !initialized ? UnityAdsLoadError.INITIALIZE_FAILED
                : placementId.isEmpty() ? UnityAdsLoadError.INVALID_ARGUMENT
                : noFill ? UnityAdsLoadError.NO_FILL : null;
    }

    public static void load(String placementId, IUnityAdsLoadListener listener) {
        UnityAdsLoadError error = loadError(placementId);
        post(() -> {
            if (error == null) {
                loaded.add(placementId);
                listener.onUnityAdsAdLoaded(placementId);
            } else {
                listener.onUnityAdsFailedToLoad(placementId, error, "load failed: " + error);
            }
        });
    }

    public static void show(Activity activity, String placementId, IUnityAdsShowListener listener) {
        show(activity, placementId, new UnityAdsShowOptions(), listener);
    }

    /** Uses up the loaded ad: start, then complete (COMPLETED) in a later message. */
    public static void show(Activity activity, String placementId, UnityAdsShowOptions options, IUnityAdsShowListener listener) {
        UnityAdsShowError error = !initialized ? UnityAdsShowError.NOT_INITIALIZED
                : showing ? UnityAdsShowError.ALREADY_SHOWING
                : !loaded.remove(placementId) ? UnityAdsShowError.NOT_READY : null;
        if (error != null) {
            post(() -> listener.onUnityAdsShowFailure(placementId, error, "show failed: " + error));
            return;
        }
        showing = true;
        post(() -> {
            listener.onUnityAdsShowStart(placementId);
            post(() -> {
                showing = false;
                listener.onUnityAdsShowComplete(placementId, UnityAdsShowCompletionState.COMPLETED);
            });
        });
    }
}
