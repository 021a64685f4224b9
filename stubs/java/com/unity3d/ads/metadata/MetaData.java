// A stand-in for the Unity Ads SDK, not the SDK: only the members this project calls. What commit
// hands over is kept in `committed` (fresh for each Application) for tests to read.
package com.unity3d.ads.metadata;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MetaData {
    public static final Map<String, Object> committed = new HashMap<>();
    private static Context app;
    private final Context context;
    private final Map<String, Object> values = new HashMap<>();

    public MetaData(Context context) {
        this.context = context.getApplicationContext();
    }

    public void set(String key, Object value) {
        values.put(key, value);
    }

    public void commit() {
        if (context != app) {
            app = context;
            committed.clear();
        }
        committed.putAll(values);
    }
}
