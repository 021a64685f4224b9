/*
 * Wraps the Vungle banner SDK so a waterfall can load, display and free one banner per placement.
 * load() asks Banners to load the placement and, once loaded, builds a VungleBanner view when the
 * banner can play at BANNER size. It keeps that view in bannerView and resolves the returned
 * future with whether a view exists. show() hands back that same view and release() destroys it,
 * so callers are expected to wait for a true load, then show, then release. The view's play events
 * are relayed to the listener from the base class.
 */
package com.dorvabex.waterfall.sdk.mediation.vungle;

import android.util.Log;
import android.view.ViewGroup;

import com.dorvabex.waterfall.sdk.BannerAd;
import com.dorvabex.waterfall.sdk.config.AdCell;
import com.dorvabex.waterfall.sdk.listeners.IBannerAdListener;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.vungle.warren.AdConfig;
import com.vungle.warren.BannerAdConfig;
import com.vungle.warren.Banners;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.VungleBanner;
import com.vungle.warren.error.VungleException;

public class VungleBannerAd extends BannerAd {

    private static final String TAG = "VungleBannerAd";
    /**
     * Assigned only in onAdLoad when canPlayAd holds, and set back to null by release(); show()
     * returns whatever is here.
     */
    private VungleBanner bannerView;

    public VungleBannerAd(AdCell adCell, IBannerAdListener bannerAdListener) {
        super(adCell, bannerAdListener);
    }

    @Override
    public ListenableFuture<Boolean> load() {
        // An empty placement id yields an already-completed false future, and no SDK call is made.
        if (adCell.getPlacementID().isEmpty()) {
            Log.e(TAG, "Tried to load banner ad with empty placement id.");
            return Futures.immediateFuture(false);
        }
        Log.d(TAG, "BannerAd loading...(" + adCell.getPlacementID() + ")");

        // Left pending until the SDK calls onAdLoad or onError below, so callers must wait on it
        // rather than read it at once.
        SettableFuture<Boolean> loadFuture = SettableFuture.create();

        // Final so the callback reuses this one config for both canPlayAd and getBanner, keeping
        // the size check and the view in step.
        final BannerAdConfig bannerAdConfig = new BannerAdConfig(AdConfig.AdSize.BANNER);
        Banners.loadBanner(adCell.getPlacementID(),  bannerAdConfig, new LoadAdCallback() {
            @Override
            public void onAdLoad(String id) {
                if (Banners.canPlayAd(id, bannerAdConfig.getAdSize())) {
                    // Open, close, click, show error and impression are forwarded; the
                    // three-argument onAdEnd and the other hooks are empty, so closing is reported
                    // only through the one-argument onAdEnd.
                    bannerView = Banners.getBanner(id, bannerAdConfig, new PlayAdCallback() {
                        @Override
                        public void onAdStart(String id) {
                            listener.onAdOpened(VungleBannerAd.this);
                        }

                        @Override
                        public void onAdEnd(String id) {
                            listener.onAdClosed(VungleBannerAd.this);
                        }

                        @Override
                        public void onAdEnd(String id, boolean completed, boolean isCTAClicked) {

                        }

                        @Override
                        public void onAdClick(String id) {
                            listener.onAdClicked(VungleBannerAd.this);
                        }

                        @Override
                        public void onAdRewarded(String id) {

                        }

                        @Override
                        public void onAdLeftApplication(String id) {

                        }

                        @Override
                        public void onError(String id, VungleException error) {
                            // Display errors reach the listener as a show failure carrying the
                            // exception's localized message.
                            listener.onAdFailedToShow(VungleBannerAd.this, error.getLocalizedMessage());
                        }

                        @Override
                        public void onAdViewed(String id) {
                            listener.onAdImpression(VungleBannerAd.this);
                        }

                        @Override
                        public void creativeId(String creativeId) {

                        }
                    });
                }

                // The future resolves true only when a view was created above: a banner that can't
                // play at this size has nothing to show.
                Log.i(TAG, "BannerAd loaded: " + id);
                loadFuture.set(bannerView != null);
            }

            @Override
            public void onError(String id, VungleException exception) {
                Log.e(TAG, "BannerAd failed to load: " + exception.getLocalizedMessage() + "(" + id + ")");
                // A load error resolves false instead of failing the future, so callers see the
                // same false as for an empty placement id.
                loadFuture.set(false);
            }
        });

        return loadFuture;
    }

    @Override
    public ViewGroup show() {
        Log.d(TAG, "BannerAd show: " + bannerView);

        return bannerView;
    }

    @Override
    public void release() {
        Log.d(TAG, "BannerAd release: " + bannerView);
        // The null check lets release() run before any load, or a second time, without touching
        // the SDK; clearing the field makes a later show() return null.
        if (bannerView != null) {
            bannerView.destroyAd();
            bannerView = null;
        }
    }
}
