package com.dorvabex.waterfall.sdk.config;

public enum AdPlatform {
    AD_SOURCE_INVALID(0),
    AD_SOURCE_UNITY(1),
    AD_SOURCE_VUNGLE(2),;

    private final int id;

    AdPlatform(int id) {
        this.id = id;
    }

    public int getId() { return this.id; }

    /**
     * Unknown ids map to AD_SOURCE_INVALID, so a platform this SDK does not know never fails parsing.
     */
    public static AdPlatform fromId(int id) {
        switch (id) {
            case 1:
                return AD_SOURCE_UNITY;
            case 2:
                return AD_SOURCE_VUNGLE;
            default:
                return AD_SOURCE_INVALID;
        }
    }
}
