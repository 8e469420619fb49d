package com.lantalio.atom.gloryhome;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "com.lantalio.atom.gloryhome";
    public static final String BUILD_TYPE = "beta";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0-beta";
}
