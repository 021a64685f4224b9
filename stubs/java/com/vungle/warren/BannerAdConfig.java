// A stand-in for the Vungle SDK, not the SDK: only the members this project calls.
package com.vungle.warren;

public class BannerAdConfig {
    private final AdConfig.AdSize adSize;

    public BannerAdConfig(AdConfig.AdSize adSize) {
        this.adSize = adSize;
    }

    public AdConfig.AdSize getAdSize() {
        return adSize;
    }
}
