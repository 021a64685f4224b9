/*
 * How one platform reports the end of its start. Each callback names the platform, so one listener
 * can serve several.
 */
package com.dorvabex.waterfall.sdk.listeners;

import com.dorvabex.waterfall.sdk.config.AdPlatform;

/**
 * Result of starting one mediation platform.
 */
public interface ISdkInitializationListener {
    void onSdkComplete(AdPlatform adPlatform);
    void onSdkFailed(AdPlatform adPlatform, String message);
    void onSdkTimeout(AdPlatform adPlatform);
}
