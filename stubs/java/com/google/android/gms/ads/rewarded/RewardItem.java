// A stand-in for the Google Mobile Ads SDK, not the SDK.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
