package com.cymefen.trafficlightcontroller;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.cymefen.trafficlightcontroller";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "6.1.4";
    // Field from default config.
    public static final int VERSION_CODE = 4;
}
