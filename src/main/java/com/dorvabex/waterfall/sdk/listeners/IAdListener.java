package com.dorvabex.waterfall.sdk.listeners;

import com.dorvabex.waterfall.sdk.Ad;

/**
 * Callbacks every kind of ad shares.
 */
public interface IAdListener {
    void onAdClicked(Ad ad);
}
