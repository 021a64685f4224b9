package com.ralsaro.carsone;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.ralsaro.carsone";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "1.15.18";
    public static final int VERSION_CODE = 23;
}
