// A stand-in for the Google Mobile Ads SDK, not the SDK.
// Initialising answers later on the main thread. Initialising with another Application than the one
// the SDK was started for starts it afresh, as a new process would.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.internal.Sdk;

public final class MobileAds {
    /** Set only by tests: every load of a started SDK then fails with no fill. */
    public static boolean noFill;

    private MobileAds() {}

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        Context app = context.getApplicationContext();
        if (app != Sdk.app) {
            Sdk.app = app;
            Sdk.started = false;
        }
        Sdk.post(() -> {
            Sdk.started = true;
            listener.onInitializationComplete(new InitializationStatus() {});
        });
    }
}
