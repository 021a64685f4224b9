/*
 * Reads and writes the app id under which one platform starts, as a JSON object with adPlatform
 * and appId. fromJson fills this instance and returns it. It logs and returns null for text that
 * is not JSON or has no integer adPlatform. An unknown platform number gives AD_SOURCE_INVALID
 * rather than null, so such entries stay in AdConfig's list.
 */
package com.dorvabex.waterfall.sdk.config;

import android.util.Log;

import org.json.JSONObject;

/**
 * The app id under which one mediation platform is started.
 */
public class AdPlatformConfig implements JsonSerializable<AdPlatformConfig> {
    AdPlatform adPlatform = AdPlatform.AD_SOURCE_INVALID;
    String appId = "";

    @Override
    public AdPlatformConfig fromJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            this.adPlatform = AdPlatform.fromId(jsonObject.getInt("adPlatform"));
            // A missing appId becomes "" rather than failing the parse.
            this.appId = jsonObject.optString("appId", "");
            return this;
        } catch (Exception exception) {
            Log.e(AdPlatformConfig.class.getSimpleName(), exception.getMessage(), exception);
        }
        return null;
    }

    @Override
    public String toJson(AdPlatformConfig config) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("adPlatform", this.adPlatform.getId());
            jsonObject.put("appId", this.appId);
            return jsonObject.toString();
        } catch (Exception exception) {
            Log.e(AdPlatformConfig.class.getSimpleName(), exception.getMessage(), exception);
        }
        return "";
    }

    public AdPlatform getAdPlatform() { return this.adPlatform; }

    public String getAppId() { return this.appId; }

    @Override
    public String toString() {
        return this.toJson(this);
    }
}
