// A stand-in for the Unity Ads SDK, not the SDK: only the members this project calls.
package com.unity3d.services.banners;

public class BannerErrorInfo {
    public String errorMessage;

    public BannerErrorInfo(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
