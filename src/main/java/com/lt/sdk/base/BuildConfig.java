package com.lt.sdk.base;

public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String LIBRARY_PACKAGE_NAME = "com.lt.sdk.base";
    public static final String BUILD_TYPE = "debug";
}
