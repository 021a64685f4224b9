/*
 * Viewless ad holding its cell and load listener from construction. The full-screen listener is
 * optional, set later through setFullScreenAdListener, and stays null until then.
 */
package com.dorvabex.waterfall.sdk;

import com.dorvabex.waterfall.sdk.config.AdCell;
import com.dorvabex.waterfall.sdk.listeners.IAdLoadListener;
import com.dorvabex.waterfall.sdk.listeners.IFullScreenAdListener;

public abstract class InterstitialAd extends AdWithoutView {

    protected final IAdLoadListener listener;
    protected IFullScreenAdListener fullScreenAdListener;

    public InterstitialAd(AdCell adCell, IAdLoadListener listener) {
        this.adCell = adCell;
        this.listener = listener;
    }

    public void setFullScreenAdListener(IFullScreenAdListener listener) {
        this.fullScreenAdListener = listener;
    }
}
