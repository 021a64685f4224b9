/*
 * Starts the Unity Ads SDK and reports the outcome, tagged AD_SOURCE_UNITY, to the given listener.
 * An optional timeout posted on a Handler races the SDK's own callbacks, and either callback
 * cancels it.
 */
package com.dorvabex.waterfall.sdk.mediation.unity;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.dorvabex.waterfall.sdk.config.AdPlatform;
import com.dorvabex.waterfall.sdk.listeners.ISdkInitializationListener;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;

public class UnityManager {
    private static final String TAG = "UnityManager";

    private static UnityManager instance;

    private final AdPlatform adPlatform = AdPlatform.AD_SOURCE_UNITY;
    /**
     * Handler() binds to the looper of the thread that creates the singleton, so timeouts run on
     * that thread.
     */
    private final Handler timer = new Handler();

    public static UnityManager getInstance() {
        if (instance == null) {
            instance = new UnityManager();
        }

        return instance;
    }

    public void initialize(Context context, String appId,
                           ISdkInitializationListener listener,
                           long timeout, boolean testMode) {
        // check params
        if (appId.isEmpty()) {
            listener.onSdkFailed(adPlatform, "app_id is empty");
            return;
        }

        // post timeout task
        if (timeout > 0) {
            // If this fires first, onSdkTimeout is reported and the SDK's later complete or failed
            // callback is still delivered.
            timer.postDelayed(() -> listener.onSdkTimeout(adPlatform), timeout);
        }

        UnityAds.initialize(context, appId, testMode, new IUnityAdsInitializationListener() {
            @Override
            public void onInitializationComplete() {
                Log.i(TAG, "UnityAds initialize complete");
                // Clears every pending task on this shared handler, including timeouts posted by
                // other initialize calls.
                timer.removeCallbacksAndMessages(null);
                listener.onSdkComplete(adPlatform);
            }

            @Override
            public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
                Log.e(TAG, "UnityAds initialize failed. error: " + error + ", message: " + message);
                timer.removeCallbacksAndMessages(null);
                listener.onSdkFailed(adPlatform, message);
            }
        });
    }
}
