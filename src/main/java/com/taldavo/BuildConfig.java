package com.taldavo;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.taldavo";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 122132;
    public static final String VERSION_NAME = "2.2.132";
    public static final String BASE_URL = "https://prod-api.service.example/api/";
    public static final String BASE_URL_SOCKET = "http://prod-socket.service.example:8880";

}
