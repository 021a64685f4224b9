package com.dorvabex.waterfall.sdk.mediation;

/**
 * How one mediation platform's start ended.
 */
public enum SdkInitializationStatus {
    SUCCESS,
    FAILED,
    TIMEOUT
}
