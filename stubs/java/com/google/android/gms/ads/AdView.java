// A stand-in for the Google Mobile Ads SDK, not the SDK. A banner view; loadAd answers its AdListener later on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.internal.Sdk;

public final class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener listener = new AdListener() {};

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        if (adUnitId == null || adSize == null) {
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        }
        LoadAdError error = Sdk.loadError(getContext(), adUnitId);
        Sdk.post(() -> {
            if (error == null) listener.onAdLoaded();
            else listener.onAdFailedToLoad(error);
        });
    }
}
