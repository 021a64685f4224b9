/*
 * Reads the whole config from JSON. Each entry of the platformConfigs and sceneConfigs arrays is
 * taken as its JSON text and parsed by its element class. Entries whose fromJson returns null are
 * dropped instead of failing the whole config. Text that is not JSON, or that lacks either array,
 * is logged and gives null. toJson rebuilds both arrays from the elements' own toJson output, so a
 * cached string parses back to the same lists.
 */
package com.dorvabex.waterfall.sdk.config;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The whole remote config: the platforms to start and the waterfall of each scene. toJson gives
 * what fromJson reads, since the cache stores toJson's output.
 */
public class AdConfig implements JsonSerializable<AdConfig> {
    List<AdPlatformConfig> platformConfigs;
    List<AdSceneConfig> sceneConfigs;

    @Override
    public AdConfig fromJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);

            // getJSONArray throws when the key is missing, so both arrays must be present even if
            // empty.
            JSONArray platforms = jsonObject.getJSONArray("platformConfigs");
            List<AdPlatformConfig> tmpPlatforms = new ArrayList<>();
            for (int i = 0; i < platforms.length(); i++) {
                AdPlatformConfig tmpPlatform = new AdPlatformConfig().fromJson(platforms.getString(i));
                if (tmpPlatform != null) {
                    tmpPlatforms.add(tmpPlatform);
                }
            }

            JSONArray scenes = jsonObject.getJSONArray("sceneConfigs");
            List<AdSceneConfig> tmpScenes = new ArrayList<>();
            for (int i = 0; i < scenes.length(); i++) {
                AdSceneConfig tmpScene = new AdSceneConfig().fromJson(scenes.getString(i));
                if (tmpScene != null) {
                    tmpScenes.add(tmpScene);
                }
            }

            // The fields are set only after both arrays have parsed, so a failure part way leaves
            // this instance's earlier lists in place.
            this.platformConfigs = tmpPlatforms;
            this.sceneConfigs = tmpScenes;
            return this;
        } catch (Exception exception) {
            Log.e(AdConfig.class.getSimpleName(), exception.getMessage(), exception);
        }
        return null;
    }

    @Override
    public String toJson(AdConfig config) {
        try {
            JSONArray platforms = new JSONArray();
            // Each element's text is parsed back into a JSONObject so the array holds nested
            // objects, not quoted strings. An element whose toJson gave "" makes the JSONObject
            // constructor throw, and the whole result becomes "". So does calling this before a
            // successful fromJson, while the lists are still null.
            for (AdPlatformConfig tmpPlatform : this.platformConfigs) {
                platforms.put(new JSONObject(tmpPlatform.toJson(tmpPlatform)));
            }
            JSONArray scenes = new JSONArray();
            for (AdSceneConfig tmpScene : this.sceneConfigs) {
                scenes.put(new JSONObject(tmpScene.toJson(tmpScene)));
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("platformConfigs", platforms);
            jsonObject.put("sceneConfigs", scenes);
            return jsonObject.toString();
        } catch (Exception exception) {
            Log.e(AdConfig.class.getSimpleName(), exception.getMessage(), exception);
        }
        return "";
    }

    public List<AdPlatformConfig> getPlatformConfigs() { return this.platformConfigs; }

    public List<AdSceneConfig> getSceneConfigs() { return this.sceneConfigs; }
}
