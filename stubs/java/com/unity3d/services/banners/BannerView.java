// A stand-in for the Unity Ads SDK banner, not the SDK: only the members this project calls. load
// answers later on the main thread by the rules of UnityAds.load.
package com.unity3d.services.banners;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.unity3d.ads.UnityAds;

public class BannerView extends RelativeLayout {
    public interface IListener {
        void onBannerLoaded(BannerView bannerAdView);

        void onBannerClick(BannerView bannerAdView);

        void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo);

        void onBannerLeftApplication(BannerView bannerAdView);
    }

    private final String placementId;
    private IListener listener;

    public BannerView(Activity activity, String placementId, UnityBannerSize size) {
        super(activity);
        this.placementId = placementId;
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void load() {
        String error = !UnityAds.isInitialized() ? "Unity Ads is not initialized"
                : placementId.isEmpty() ? "empty placement id" : UnityAds.noFill ? "no fill" : null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (error == null) listener.onBannerLoaded(this);
            else listener.onBannerFailedToLoad(this, new BannerErrorInfo(error));
        });
    }

    /** Detaches the view; a pending answer is dropped. */
    public void destroy() {
        listener = null;
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
    }
}
