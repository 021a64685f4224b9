/*
 * Maps the numeric scene ids used in config JSON to ad placement scenes, and scenes back to ids.
 */
package com.dorvabex.waterfall.sdk.config;

public enum AdScene {
    AD_SCENE_INVALID(0),
    AD_SCENE_OPEN(1),
    AD_SCENE_BANNER_TOP(2),
    AD_SCENE_BANNER_BOTTOM(3),;

    private final int id;

    AdScene(int id){
        this.id = id;
    }

    public int getId() { return this.id; }

    /**
     * Any id other than 1 to 3, including 0 and negatives, yields AD_SCENE_INVALID rather than
     * throwing.
     */
    public static AdScene fromId(int id) {
        switch (id) {
            case 1:
                return AD_SCENE_OPEN;
            case 2:
                return AD_SCENE_BANNER_TOP;
            case 3:
                return AD_SCENE_BANNER_BOTTOM;
            default:
                return AD_SCENE_INVALID;
        }
    }
}
