/*
 * Parses and writes one waterfall cell as a JSON object with the keys adPlatform, adID and
 * placementID. fromJson fills this instance in place and returns it. It logs and returns null when
 * the text is not a JSON object or has no integer adPlatform. toJson writes the same three keys,
 * so its output reads back through fromJson unchanged.
 */
package com.dorvabex.waterfall.sdk.config;

import android.util.Log;

import org.json.JSONObject;

/**
 * One step of a scene's waterfall: the platform to ask and its ad unit and placement ids.
 */
public class AdCell implements JsonSerializable<AdCell> {
    AdPlatform adPlatform = AdPlatform.AD_SOURCE_INVALID;
    String adID = "";
    String placementID = "";

    @Override
    public AdCell fromJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // getInt throws when adPlatform is missing or not a number, so such a cell becomes
            // null. An unknown number such as 9 becomes AD_SOURCE_INVALID, and missing ids default
            // to "".
            this.adPlatform = AdPlatform.fromId(jsonObject.getInt("adPlatform"));
            this.adID = jsonObject.optString("adID", "");
            this.placementID = jsonObject.optString("placementID", "");
            return this;
        } catch (Exception exception) {
            Log.e(AdCell.class.getSimpleName(), exception.getMessage(), exception);
        }
        return null;
    }

    @Override
    public String toJson(AdCell cell) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("adPlatform", this.adPlatform.getId());
            jsonObject.put("adID", this.adID);
            jsonObject.put("placementID", this.placementID);
            return jsonObject.toString();
        } catch (Exception exception) {
            Log.e(AdCell.class.getSimpleName(), exception.getMessage(), exception);
        }
        return "";
    }

    public AdPlatform getAdPlatform() { return this.adPlatform; }

    public String getAdID() { return this.adID; }

    public String getPlacementID() { return this.placementID; }

    @Override
    public String toString() {
        return this.toJson(this);
    }
}
