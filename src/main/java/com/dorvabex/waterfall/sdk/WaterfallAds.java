/*
 * Static entry point for apps: every method forwards to the shared AdManager instance, so the
 * state set by initialize and setActivity is what the load methods and queries see.
 */
package com.dorvabex.waterfall.sdk;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorvabex.waterfall.sdk.config.AdScene;
import com.dorvabex.waterfall.sdk.listeners.IAdLoadListener;
import com.dorvabex.waterfall.sdk.listeners.IBannerAdListener;
import com.dorvabex.waterfall.sdk.listeners.IInitializationListener;
import com.dorvabex.waterfall.sdk.listeners.ISdkInitializationListener;

public final class WaterfallAds {

    /**
     * Test mode off; otherwise the same as the six-argument form.
     */
    public static void initialize(@NonNull final Context context,
                                  @NonNull String packageName,
                                  @NonNull String countryCode,
                                  @NonNull final IInitializationListener listener,
                                  @Nullable ISdkInitializationListener sdkListener) {

        AdManager.getInstance().initialize(context, packageName, countryCode, listener, sdkListener);
    }

    /**
     * Must come before the load calls: while no config exists, loads fail at once with a null ad.
     */
    public static void initialize(@NonNull final Context context,
                                  @NonNull String packageName,
                                  @NonNull String countryCode,
                                  @NonNull final IInitializationListener listener,
                                  @Nullable ISdkInitializationListener sdkListener,
                                  boolean testMode) {

        AdManager.getInstance().initialize(context, packageName, countryCode, listener, sdkListener, testMode);
    }

    /**
     * AdManager holds this weakly, so the caller must keep the Activity alive for getActivity to
     * return it.
     */
    public static void setActivity(@NonNull Activity activity) {
        AdManager.getInstance().setActivity(activity);
    }

    /**
     * Both load methods reach the same loadAd. Banner scenes need an IBannerAdListener to produce
     * any ad, which this signature guarantees.
     */
    public static void loadBannerAd(@NonNull AdScene adScene, @NonNull IBannerAdListener listener) {
        AdManager.getInstance().loadAd(adScene, listener);
    }

    /**
     * Any scene is accepted; a banner scene here yields no ad unless the listener also implements
     * IBannerAdListener.
     */
    public static void loadInterstitialAd(@NonNull AdScene adScene, @NonNull IAdLoadListener listener) {
        AdManager.getInstance().loadAd(adScene, listener);
    }

    public static boolean isInitialized() {
        return AdManager.getInstance().isInitialized();
    }

    /**
     * Tells callers which banner position the config defines, or null when it defines none.
     */
    public static AdScene getBannerAdScene() {
        return AdManager.getInstance().getBannerAdScene();
    }
}
