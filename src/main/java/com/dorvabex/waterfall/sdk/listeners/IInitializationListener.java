package com.dorvabex.waterfall.sdk.listeners;

import com.dorvabex.waterfall.sdk.config.AdConfig;
import com.dorvabex.waterfall.sdk.config.AdPlatform;
import com.dorvabex.waterfall.sdk.mediation.SdkInitializationStatus;

import java.util.HashMap;

/**
 * Overall result of WaterfallAds.initialize: the config once it is there, then either every
 * platform's status or the reason it failed.
 */
public interface IInitializationListener {
    void onComplete(HashMap<AdPlatform, SdkInitializationStatus> statuses);
    void onFailed(String message);
    void onConfigLoaded(AdConfig adConfig);
}
