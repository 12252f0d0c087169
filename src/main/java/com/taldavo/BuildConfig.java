package com.taldavo;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.taldavo";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 122132;
    public static final String VERSION_NAME = "2.2.132";
    public static final String BASE_URL = "https://prod-api.service.example/api/";
    public static final String BASE_URL_SOCKET = "https://prod-socket.service.example:8880";

    /**
     * The one backend setting: the system property taldavo.backend (for example
     * http://127.0.0.1:8080/) points the app at another server, whose API lives under api/ and
     * whose socket listens on the next port. Without it the constants above apply.
     */
    public static String apiUrl() {
        String backend = System.getProperty("taldavo.backend");
        return backend == null ? BASE_URL : backend + "api/";
    }

    public static String socketUrl() {
        String backend = System.getProperty("taldavo.backend");
        if (backend == null) {
            return BASE_URL_SOCKET;
        }
        android.net.Uri uri = android.net.Uri.parse(backend);
        return uri.getScheme() + "://" + uri.getHost() + ":" + (uri.getPort() + 1);
    }

}
