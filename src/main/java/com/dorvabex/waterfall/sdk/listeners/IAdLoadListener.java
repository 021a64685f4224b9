package com.dorvabex.waterfall.sdk.listeners;

import com.dorvabex.waterfall.sdk.Ad;

/**
 * The result of a scene's waterfall: the first ad that loaded, or why none did (ad may be null).
 */
public interface IAdLoadListener {
    void onAdLoaded(Ad ad);
    void onAdFailedToLoad(Ad ad, String message);
}
