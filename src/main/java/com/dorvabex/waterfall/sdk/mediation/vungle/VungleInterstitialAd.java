/*
 * Loads and plays a Vungle full-screen ad for one placement. load() calls Vungle.loadAd and
 * completes its future from the SDK callbacks, true on load and false on error. No ad handle is
 * kept on this object: show() addresses the ad again only by placement id, checks
 * Vungle.canPlayAd, and then plays it. Play events go to fullScreenAdListener, which may be null
 * and is checked before each call. The expected order is load, wait for true, then show.
 */
package com.dorvabex.waterfall.sdk.mediation.vungle;

import android.util.Log;

import com.dorvabex.waterfall.sdk.InterstitialAd;
import com.dorvabex.waterfall.sdk.config.AdCell;
import com.dorvabex.waterfall.sdk.listeners.IAdLoadListener;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.vungle.warren.AdConfig;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

public class VungleInterstitialAd extends InterstitialAd {

    private static final String TAG = "VungleInterstitialAd";

    public VungleInterstitialAd(AdCell adCell, IAdLoadListener adLoadListener) {
        super(adCell, adLoadListener);
    }

    @Override
    public ListenableFuture<Boolean> load() {
        // An empty placement id returns an already-completed false future without calling the SDK.
        if (adCell.getPlacementID().isEmpty()) {
            Log.e(TAG, "Tried to load interstitial ad with empty placement id.");
            return Futures.immediateFuture(false);
        }
        Log.d(TAG, "InterstitialAd loading...(" + adCell.getPlacementID() + ")");

        // Stays pending until exactly one of the two load callbacks sets it.
        SettableFuture<Boolean> loadFuture = SettableFuture.create();

        Vungle.loadAd(adCell.getPlacementID(), new LoadAdCallback() {
            @Override
            public void onAdLoad(String id) {
                Log.i(TAG, "InterstitialAd loaded.(" + id + ")");
                // Only the result is recorded; nothing about the loaded ad is stored on this
                // object.
                loadFuture.set(true);
            }

            @Override
            public void onError(String id, VungleException exception) {
                Log.e(TAG, "InterstitialAd failed to load: " + exception.getLocalizedMessage() + "(" + id + ")");
                loadFuture.set(false);
            }
        });

        return loadFuture;
    }

    @Override
    public void show() {
        // With an empty placement id the method only logs; unlike the not-ready case below, no
        // listener is told.
        if (adCell.getPlacementID().isEmpty()) {
            Log.e(TAG, "Tried to show interstitial ad with empty placement id.");
            return;
        }

        // Unless the SDK reports the placement ready, show() logs, tells the full-screen listener
        // that the show failed, and returns.
        if (!Vungle.canPlayAd(adCell.getPlacementID())) {
            Log.e(TAG, "Tried to show interstitial ad before it's ready.");
            if (fullScreenAdListener != null) {
                fullScreenAdListener.onAdFailedToShowFullScreenContent(this, "ad is not ready");
            }
            return;
        }

        Log.d(TAG, "InterstitialAd show");

        // Each play gets a fresh default AdConfig.
        Vungle.playAd(adCell.getPlacementID(), new AdConfig(), new PlayAdCallback() {

            @Override
            public void onAdStart(String id) {
                if (fullScreenAdListener != null) {
                    fullScreenAdListener.onAdShowedFullScreenContent(VungleInterstitialAd.this);
                }
            }

            // Dismissal is reported from the one-argument onAdEnd; the three-argument overload
            // below does nothing.
            @Override
            public void onAdEnd(String id) {
                if (fullScreenAdListener != null) {
                    fullScreenAdListener.onAdDismissedFullScreenContent(VungleInterstitialAd.this);
                }
            }

            @Override
            public void onAdEnd(String id, boolean completed, boolean isCTAClicked) {

            }

            @Override
            public void onAdClick(String id) {
                if (fullScreenAdListener != null) {
                    fullScreenAdListener.onAdClicked(VungleInterstitialAd.this);
                }
            }

            @Override
            public void creativeId(String creativeId) {

            }

            // Viewed, rewarded, left-application and creative id events are not passed on to the
            // listener.
            @Override
            public void onAdViewed(String id) {

            }

            @Override
            public void onAdRewarded(String id) {

            }

            @Override
            public void onAdLeftApplication(String id) {

            }

            // Errors during playback reach the listener as a failure to show, with the exception's
            // localized message.
            @Override
            public void onError(String id, VungleException exception) {
                if (fullScreenAdListener != null) {
                    fullScreenAdListener.onAdFailedToShowFullScreenContent(VungleInterstitialAd.this, exception.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Left empty because no view or handle is held; the ad is addressed only by its placement id.
     */
    @Override
    public void release() {

    }
}
