package com.sb.sb_lite;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.sb.sb_lite";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 11;
    public static final String VERSION_NAME = "2.0";
}
