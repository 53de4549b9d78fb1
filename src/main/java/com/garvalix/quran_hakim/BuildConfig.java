package com.garvalix.quran_hakim;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean(null);
    public static final String APPLICATION_ID = "com.garvalix.quran_hakim";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "quranviedo";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0.0";
}
