package com.dorvabex.waterfall.sdk.listeners;

import com.dorvabex.waterfall.sdk.Ad;

/**
 * Show-stage callbacks of a full-screen ad, on top of the shared ad callbacks.
 */
public interface IFullScreenAdListener extends IAdListener {
    void onAdShowedFullScreenContent(Ad ad);
    void onAdDismissedFullScreenContent(Ad ad);
    void onAdFailedToShowFullScreenContent(Ad ad, String message);
}
