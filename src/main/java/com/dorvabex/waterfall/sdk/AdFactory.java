/*
 * Builds the platform-specific ad object for one waterfall cell, choosing the class from the scene
 * kind and the cell's platform. loadAdAsync treats a null result as a cell to skip.
 */
package com.dorvabex.waterfall.sdk;

import com.dorvabex.waterfall.sdk.config.AdCell;
import com.dorvabex.waterfall.sdk.config.AdScene;
import com.dorvabex.waterfall.sdk.listeners.IAdLoadListener;
import com.dorvabex.waterfall.sdk.listeners.IBannerAdListener;
import com.dorvabex.waterfall.sdk.mediation.unity.UnityBannerAd;
import com.dorvabex.waterfall.sdk.mediation.unity.UnityInterstitialAd;
import com.dorvabex.waterfall.sdk.mediation.vungle.VungleBannerAd;
import com.dorvabex.waterfall.sdk.mediation.vungle.VungleInterstitialAd;

public class AdFactory {
    static Ad createAd(AdScene adScene, AdCell adCell, IAdLoadListener adListener) {
        Ad ad = null;
        switch (adScene) {
            case AD_SCENE_BANNER_TOP:
            case AD_SCENE_BANNER_BOTTOM:
                // Banner ads need banner callbacks, so a plain load listener yields null here
                // rather than failing on the cast below.
                if (!(adListener instanceof IBannerAdListener)) { return null; }
                IBannerAdListener bannerAdListener = (IBannerAdListener) adListener;
                // Platforms other than Unity and Vungle leave ad null.
                switch (adCell.getAdPlatform()) {
                    case AD_SOURCE_UNITY:
                        ad = new UnityBannerAd(adCell, bannerAdListener);
                        break;
                    case AD_SOURCE_VUNGLE:
                        ad = new VungleBannerAd(adCell, bannerAdListener);
                        break;
                }
                break;
            // The open scene builds interstitials, which accept any load listener.
            case AD_SCENE_OPEN:
                switch (adCell.getAdPlatform()) {
                    case AD_SOURCE_UNITY:
                        ad = new UnityInterstitialAd(adCell, adListener);
                        break;
                    case AD_SOURCE_VUNGLE:
                        ad = new VungleInterstitialAd(adCell, adListener);
                        break;
                }
                break;
        }
        // Still null for any scene not handled above.
        return ad;
    }
}
