/*
 * Callbacks for a banner ad being opened, shown, failing to show and closed, on top of the
 * inherited load and general callbacks.
 */
package com.dorvabex.waterfall.sdk.listeners;

import com.dorvabex.waterfall.sdk.Ad;

public interface IBannerAdListener extends IAdListener, IAdLoadListener {
    void onAdOpened(Ad ad);
    void onAdFailedToShow(Ad ad, String message);
    void onAdClosed(Ad ad);
    void onAdImpression(Ad ad);
}
