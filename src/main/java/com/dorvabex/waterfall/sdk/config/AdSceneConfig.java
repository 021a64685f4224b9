/*
 * Holds one scene's settings, namely its scene, open timeout and ordered ad cells, and converts
 * them to and from JSON. fromJson fills this instance and returns it, or logs and returns null on
 * malformed input. toJson writes the same three keys back from this instance's fields.
 */
package com.dorvabex.waterfall.sdk.config;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdSceneConfig implements JsonSerializable<AdSceneConfig> {
    AdScene adScene;
    int openTimeout = 0;
    List<AdCell> adCells;

    @Override
    public AdSceneConfig fromJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);

            this.adScene = AdScene.fromId(jsonObject.getInt("adScene"));
            // openTimeout is optional and defaults to 0. A missing adScene or adCells key throws,
            // is caught below, and makes the method return null.
            this.openTimeout = jsonObject.has("openTimeout") ? jsonObject.getInt("openTimeout") : 0;

            JSONArray jsonArray = jsonObject.getJSONArray("adCells");
            List<AdCell> tmpAdCells = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each element is read as a string and parsed by AdCell.fromJson. Elements that
                // give null are dropped, so the list can be shorter than the array.
                AdCell tmpCell = new AdCell().fromJson(jsonArray.getString(i));
                if (tmpCell != null) {
                    tmpAdCells.add(tmpCell);
                }
            }

            // Assigned only after the loop, so a failure midway keeps the old adCells, although
            // adScene and openTimeout may already be overwritten.
            this.adCells = tmpAdCells;
            return this;
        } catch (Exception exception) {
            Log.e(AdSceneConfig.class.getSimpleName(), exception.getMessage(), exception);
        }

        return null;
    }

    @Override
    public String toJson(AdSceneConfig config) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            // The config parameter is not used; this instance's fields are serialized.
            for (AdCell tmpCell : this.adCells) {
                jsonArray.put(tmpCell);
            }

            jsonObject.put("adScene", this.adScene.getId());
            jsonObject.put("openTimeout", this.openTimeout);
            jsonObject.put("adCells", jsonArray);
            return jsonObject.toString();
        } catch (Exception exception) {
            Log.e(AdSceneConfig.class.getSimpleName(), exception.getMessage(), exception);
        }
        return "";
    }

    public AdScene getAdScene() { return this.adScene; }

    public int getOpenTimeout() { return  this.openTimeout; }

    public List<AdCell> getAdCells() { return this.adCells; }

    @Override
    public String toString() {
        return this.toJson(this);
    }
}
