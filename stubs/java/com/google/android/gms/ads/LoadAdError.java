// A stand-in for the Google Mobile Ads SDK, not the SDK.
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
