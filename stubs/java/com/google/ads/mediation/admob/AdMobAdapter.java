// A stand-in for the Google Mobile Ads SDK, not the SDK. Named in AdRequest.Builder.addNetworkExtrasBundle.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
