package com.vallevia.net;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.vallevia.net";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String OAK = "YOUR_OAK";
    public static final String UTSVersion = "46393734423431";
    public static final int VERSION_CODE = 666;
    public static final String VERSION_NAME = "6.6.6";
}
