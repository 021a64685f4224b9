package com.ralletro.core.config;

import android.content.Context;
import android.content.res.AssetManager;

/**
 * Holds the application's assets, where its bundled configuration files are read from.
 */
public class AssetConfigManager {
    private static AssetConfigManager instance;

    private AssetManager assetManager;

    public static AssetConfigManager getInstance() {
        if (instance == null) {
            instance = new AssetConfigManager();
        }
        return instance;
    }

    public void init(Context context) {
        assetManager = context.getApplicationContext().getAssets();
    }
}
