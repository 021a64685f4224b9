package com.dorvabex.waterfall.sdk;

import com.dorvabex.waterfall.sdk.config.AdCell;
import com.dorvabex.waterfall.sdk.config.AdPlatform;
import com.google.common.util.concurrent.ListenableFuture;

/**
 * Base for every ad the waterfall tries. BannerAd and InterstitialAd set the cell they are built
 * with; getAdPlatform() and getPlacementID() fall back to AD_SOURCE_INVALID and "" without one.
 */
public abstract class Ad {
    protected AdCell adCell;

    public abstract ListenableFuture<Boolean> load();

    public abstract void release();

    public AdPlatform getAdPlatform() {
        if (adCell != null) {
            return adCell.getAdPlatform();
        }
        return AdPlatform.AD_SOURCE_INVALID;
    }

    public String getAdUnitID() {
        return adCell.getAdID();
    }

    public String getPlacementID() {
        return adCell != null ? adCell.getPlacementID() : "";
    }
}
