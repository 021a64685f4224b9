package com.dorvabex.waterfall.sdk.config;

/**
 * A config object that reads itself from JSON and writes itself back. fromJson returns null when
 * the JSON is unusable.
 */
public interface JsonSerializable<T> {
    T fromJson(String json);

    String toJson(T object);
}
