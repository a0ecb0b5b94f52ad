package org.daldano.androidtv;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "fr.fuzero.androidtv.debug";
    public static final String BUILD_TYPE = "debug";
    public static final int VERSION_CODE = 20100;
    public static final String VERSION_NAME = "0.2.1";
    public static final String FUZERO_PIN_API_URL = "https://portal.example/wp-json/app-pin/v1";
    public static final String FUZERO_SERVER_URL = "https://stream.example";
    public static final boolean DEVELOPMENT = false;
}
