// A stand-in for the Google Mobile Ads SDK, not the SDK. The state and rules its classes share.
package com.google.android.gms.ads.internal;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;

public final class Sdk {
    /** The Application the SDK was started for, and whether its initialisation has finished. */
    public static Context app;
    public static boolean started;

    private Sdk() {}

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** The error a load for this ad unit gets now, or null when it fills. */
    public static LoadAdError loadError(Context context, String adUnitId) {
        if (!started || context.getApplicationContext() != app) {
            return new LoadAdError(0, "Internal error: the Mobile Ads SDK is not initialized.");
        }
        if (adUnitId == null || adUnitId.isEmpty()) {
            return new LoadAdError(1, "Invalid request: the ad unit ID is empty.");
        }
        return MobileAds.noFill ? new LoadAdError(3, "No fill.") : null;
    }

    public static <T> void load(Context context, String adUnitId, T ad, AdLoadCallback<T> callback) {
        LoadAdError error = loadError(context, adUnitId);
        post(() -> {
            if (error == null) callback.onAdLoaded(ad);
            else callback.onAdFailedToLoad(error);
        });
    }

    /** A full-screen ad: it shows once, in the foreground, its callbacks in the SDK's order. */
    public abstract static class FullScreenAd {
        private FullScreenContentCallback callback = new FullScreenContentCallback() {};
        private boolean shown;

        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            this.callback = callback;
        }

        protected void present(Activity activity, Runnable reward) {
            AdError error = shown ? new AdError(1, "The ad has already been shown.")
                    : activity.isFinishing() || activity.isDestroyed()
                    ? new AdError(3, "The ad can not be shown when app is not in foreground.") : null;
            shown |= error == null;
            post(() -> {
                if (error != null) {
                    callback.onAdFailedToShowFullScreenContent(error);
                    return;
                }
                callback.onAdShowedFullScreenContent();
                if (reward != null) reward.run();
                callback.onAdDismissedFullScreenContent();
            });
        }
    }
}
