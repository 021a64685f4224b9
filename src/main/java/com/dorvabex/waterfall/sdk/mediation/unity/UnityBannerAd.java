/*
 * Wraps a Unity Ads BannerView as a BannerAd. load builds a 320x50 banner for the cell's placement
 * and returns a future that the banner listener completes with true or false. show hands the
 * loaded view to the caller to attach, and release destroys it. The bannerView field is the shared
 * state: load sets it, and a load failure or release clears it, after which show returns null.
 */
package com.dorvabex.waterfall.sdk.mediation.unity;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.dorvabex.waterfall.sdk.AdManager;
import com.dorvabex.waterfall.sdk.BannerAd;
import com.dorvabex.waterfall.sdk.config.AdCell;
import com.dorvabex.waterfall.sdk.listeners.IBannerAdListener;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

public class UnityBannerAd extends BannerAd {
    private static final String TAG = "UnityBannerAd";

    private BannerView bannerView;

    public UnityBannerAd(AdCell adCell, IBannerAdListener listener) {
        super(adCell, listener);
    }

    public ListenableFuture<Boolean> load() {
        Activity activity = AdManager.getInstance().getActivity();
        if (activity == null) {
            Log.e(TAG, "Tried to load banner ad before activity was bound.");
            // Early rejections come back as completed false futures, so callers handle them like
            // asynchronous results.
            return Futures.immediateFuture(false);
        }

        if (adCell.getPlacementID().isEmpty()) {
            Log.e(TAG, "Tried to load banner ad with empty placement id.");
            return Futures.immediateFuture(false);
        }

        Log.d(TAG, "BannerAd loading...(" + adCell.getPlacementID() + ")");
        SettableFuture<Boolean> future = SettableFuture.create();
        bannerView = new BannerView(AdManager.getInstance().getActivity(), adCell.getPlacementID(), new UnityBannerSize(320, 50));
        bannerView.setListener(new BannerView.IListener() {
            @Override
            public void onBannerLoaded(BannerView bannerAdView) {
                Log.i(TAG, "BannerAd loaded.(" + bannerAdView.getPlacementId() + ")");
                future.set(true);
            }

            @Override
            public void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo) {
                Log.e(TAG, "BannerAd failed to load: " + errorInfo.errorMessage + "(" + bannerAdView.getPlacementId() + ")");
                // Releasing before completing the future means a caller reacting to false already
                // finds bannerView null.
                release();
                future.set(false);
            }

            @Override
            public void onBannerLeftApplication(BannerView bannerView) {

            }

            @Override
            public void onBannerClick(BannerView bannerAdView) {
                listener.onAdClicked(UnityBannerAd.this);
            }
        });
        bannerView.load();
        // The future completes only when onBannerLoaded or onBannerFailedToLoad runs; nothing here
        // times it out.
        return future;
    }

    public ViewGroup show() {
        Log.d(TAG, "BannerAd show: " + bannerView);
        if (bannerView != null) {
            // The impression is reported when the view is handed out, not when it actually appears
            // on screen.
            listener.onAdImpression(this);
            return bannerView;
        }

        return null;
    }

    public void release() {
        Log.d(TAG, "BannerAd release: " + bannerView);
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }
    }

}
