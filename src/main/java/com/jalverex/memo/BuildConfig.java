package com.jalverex.memo;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.jalverex.memo";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "Home";
    public static final String CHANNEL = "Home";
    public static final int VERSION_CODE = 80;
    public static final String VERSION_NAME = "1.1.5";
}
