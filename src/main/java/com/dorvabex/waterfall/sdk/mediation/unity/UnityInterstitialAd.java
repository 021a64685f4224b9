/*
 * Plays a Unity Ads interstitial for one config cell. load asks UnityAds to fetch the placement
 * and returns a future that the load listener sets to true or false. show then plays that
 * placement in the activity held by AdManager and forwards Unity's show events to the inherited
 * fullScreenAdListener, which may be null. No view or handle is kept, so release has nothing to
 * free.
 */
package com.dorvabex.waterfall.sdk.mediation.unity;

import android.util.Log;

import com.dorvabex.waterfall.sdk.AdManager;
import com.dorvabex.waterfall.sdk.InterstitialAd;
import com.dorvabex.waterfall.sdk.config.AdCell;
import com.dorvabex.waterfall.sdk.listeners.IAdLoadListener;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

public class UnityInterstitialAd extends InterstitialAd {
    private static final String TAG = "UnityInterstitialAd";

    public UnityInterstitialAd(AdCell adCell, IAdLoadListener loadListener) {
        super(adCell, loadListener);
    }

    public ListenableFuture<Boolean> load() {
        // An empty placement gives a completed false future without calling UnityAds.
        if (adCell.getPlacementID().isEmpty()) {
            Log.e(TAG, "Tried to load interstitial ad with empty placement id.");
            return Futures.immediateFuture(false);
        }

        Log.d(TAG, "InterstitialAd loading...(" + adCell.getPlacementID() + ")");
        SettableFuture<Boolean> future = SettableFuture.create();
        // show later passes the same placement id, which is how it refers to the content fetched
        // here.
        UnityAds.load(adCell.getPlacementID(), new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String placementId) {
                Log.i(TAG, "InterstitialAd loaded.(" + placementId + ")");
                future.set(true);
            }

            @Override
            public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
                Log.e(TAG, "InterstitialAd failed to load: " + message + "(" + placementId + ")");
                future.set(false);
            }
        });
        return future;
    }

    public void show() {
        // This guard returns without calling any listener, so the caller gets no failure event.
        if (adCell.getPlacementID().isEmpty()) {
            Log.e(TAG, "Tried to show interstitial ad with empty placement id.");
            return;
        }

        Log.d(TAG, "InterstitialAd show");
        UnityAds.show(AdManager.getInstance().getActivity(), adCell.getPlacementID(), new IUnityAdsShowListener() {
            @Override
            public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
                // Every show callback checks for null, because fullScreenAdListener is separate
                // from the constructor's load listener and may not be set.
                if (fullScreenAdListener != null) {
                    fullScreenAdListener.onAdFailedToShowFullScreenContent(UnityInterstitialAd.this, message);
                }
            }

            @Override
            public void onUnityAdsShowStart(String placementId) {
                if (fullScreenAdListener != null) {
                    fullScreenAdListener.onAdShowedFullScreenContent(UnityInterstitialAd.this);
                }
            }

            @Override
            public void onUnityAdsShowClick(String placementId) {
                if (fullScreenAdListener != null) {
                    fullScreenAdListener.onAdClicked(UnityInterstitialAd.this);
                }
            }

            @Override
            public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
                // Any completion state, whether finished or skipped, is reported as a dismissal.
                if (fullScreenAdListener != null) {
                    fullScreenAdListener.onAdDismissedFullScreenContent(UnityInterstitialAd.this);
                }
            }
        });
    }

    public void release() {

    }
}
