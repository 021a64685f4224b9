/*
 * View-based ad holding its cell and banner callbacks, both set in the constructor; platform
 * subclasses implement loading and showing.
 */
package com.dorvabex.waterfall.sdk;

import com.dorvabex.waterfall.sdk.config.AdCell;
import com.dorvabex.waterfall.sdk.listeners.IBannerAdListener;

public abstract class BannerAd extends AdWithView {

    protected final IBannerAdListener listener;

    public BannerAd(AdCell adCell, IBannerAdListener listener) {
        this.adCell = adCell;
        this.listener = listener;
    }
}
