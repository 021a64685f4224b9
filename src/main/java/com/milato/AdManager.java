/*
 * Starts the waterfall ad SDK once for the app and turns its overall result into a two-method
 * Listener callback. init reads the device's country, passes it with the package name to
 * WaterfallAds.initialize, and forwards only the overall complete or failed outcome. Per-platform
 * events and the loaded config are received but ignored.
 */
package com.milato;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.dorvabex.waterfall.sdk.WaterfallAds;
import com.dorvabex.waterfall.sdk.config.AdConfig;
import com.dorvabex.waterfall.sdk.config.AdPlatform;
import com.dorvabex.waterfall.sdk.listeners.IInitializationListener;
import com.dorvabex.waterfall.sdk.listeners.ISdkInitializationListener;
import com.dorvabex.waterfall.sdk.mediation.SdkInitializationStatus;
import com.ralletro.core.utils.ContextUtil;

import java.util.HashMap;

public class AdManager {

    private static final String TAG = "waterfall_";
    private static final AdManager APP_OPEN_AD_MANAGER = new AdManager();

    public static AdManager getInstance() {
        return APP_OPEN_AD_MANAGER;
    }

    public interface Listener {
        /**
         * Called when the ad SDK has initialized.
         */
        void onSdkInitSuccess();

        /**
         * Called when the ad SDK failed to initialize.
         */
        void onSdkInitFail();
    }

    public void init(Context context, Listener listener) {
        String country;
        // Android N added a locale list whose first entry is the primary locale; older versions
        // expose only the single locale field. In both cases getCountry returns an empty string
        // when the locale has no region.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            country = context.getResources().getConfiguration().getLocales().get(0).getCountry();
        } else {
            country = context.getResources().getConfiguration().locale.getCountry();
        }
        WaterfallAds.initialize(context, ContextUtil.getPackageName(), country, new IInitializationListener() {
            @Override
            public void onComplete(HashMap<AdPlatform, SdkInitializationStatus> hashMap) {
                Log.e(TAG, "initialize success");
                // listener is not null-checked, so init needs a non-null Listener or this callback
                // throws.
                listener.onSdkInitSuccess();
            }

            @Override
            public void onFailed(String s) {
                // On failure the caller is told before the reason is logged.
                listener.onSdkInitFail();
                Log.e(TAG, "initialize fail" + s);
            }

            @Override
            public void onConfigLoaded(AdConfig adConfig) {
            }
        }, new ISdkInitializationListener() {
            // Per-platform completion, failure and timeout are dropped; only the overall result
            // above reaches the Listener.
            @Override
            public void onSdkComplete(AdPlatform adPlatform) {
            }

            @Override
            public void onSdkFailed(AdPlatform adPlatform, String s) {
            }

            @Override
            public void onSdkTimeout(AdPlatform adPlatform) {
            }
        }, false);
    }
}
