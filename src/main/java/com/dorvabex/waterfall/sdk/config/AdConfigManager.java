/*
 * Fetches the ad config for an app package and country from a config server and keeps the last
 * good result in SharedPreferences. getConfig queues an asynchronous Volley POST and returns at
 * once with whatever an earlier fetch stored, so on a fresh install the first call returns null.
 * The new config reaches the app only through AdConfigCallBack, after saveAdConfig has written it.
 * Build errors, network errors and non-200 responses are all dropped silently, which leaves the
 * stored copy and callback untouched.
 */
package com.dorvabex.waterfall.sdk.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;

import org.json.JSONObject;

public class AdConfigManager {
    private final static String BASE_URL = "https://api.adwaterfall.example";
    private final static String SP_NAME = "ad_preferences";
    private final static String SP_KEY_AD_CONFIG = "ad_config";

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static AdConfigManager instance;

    public static AdConfigManager getInstance() {
        if (instance == null) {
            instance = new AdConfigManager();
        }

        return instance;
    }

    public AdConfig getConfig(Context context, String pkgName, String country, AdConfigCallBack callBack) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("package_name", pkgName);
            jsonObject.put("country_code", country);

            // The system property adconfig.base_url, when set, names another config server than
            // BASE_URL.
            JsonRequest<AdConfig> request = new JsonRequest<AdConfig>(Request.Method.POST, System.getProperty("adconfig.base_url", BASE_URL) + "/api/ad/game/get/config", jsonObject.toString(),
                    response -> saveAdConfig(context, response, callBack),
                    error -> {
                    }) {
                // The parsed body becomes this request's response, handed to saveAdConfig on
                // success. Passing null as the cache entry keeps Volley from caching it.
                @Override
                protected Response<AdConfig> parseNetworkResponse(NetworkResponse response) {
                    // Any other status becomes a VolleyError, which the empty error listener
                    // ignores.
                    if (response.statusCode == 200) {
                        AdConfig config = new AdConfig().fromJson(new String(response.data));
                        return Response.success(config, null);
                    } else {
                        return Response.error(new VolleyError("unknown"));
                    }
                }
            };

            VolleyInstance.getInstance().addToRequestQueue(context, request);
        } catch (Exception ignore) {

        }

        // This is the value cached by a previous successful fetch, not this request's result,
        // since the POST above completes later.
        return getAdConfigFromLocal(context);
    }

    private AdConfig getAdConfigFromLocal(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String json = sharedPreferences.getString(SP_KEY_AD_CONFIG, "");

        // The empty-string default means no config has been saved yet, so callers get null.
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        return new AdConfig().fromJson(json);
    }

    private void saveAdConfig(Context context, AdConfig config, AdConfigCallBack callBack) {
        // A null parsed config leaves the stored copy and the callback untouched.
        if (config == null) {
            return;
        }

        try {
            String json = config.toJson(config);
            if (!TextUtils.isEmpty(json)) {
                SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
                // apply() updates the in-memory preferences at once and writes to disk later, so a
                // later getConfig already sees this value.
                sharedPreferences.edit().putString(SP_KEY_AD_CONFIG, json).apply();
            }

            // The callback runs only after the config has been handed to the preferences, and only
            // when the caller passed one.
            if (callBack != null) {
                callBack.onFetched(config);
            }
        } catch (Exception ignore) {

        }
    }

    public interface AdConfigCallBack {
        void onFetched(AdConfig config);
    }
}
