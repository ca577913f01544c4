package in.burgerking.android;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "in.burgerking.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "production";
  public static final int VERSION_CODE = 412;
  public static final String VERSION_NAME = "11.0";
  public static final String ACCESS_CONTROL_ALLOW_ORIGIN = "https://shop.example";
  public static final String CHAT_BOT_ENV = "YOUR_CHAT_BOT_ID";
  public static final String DATADOG_ENV = "reactnative-prod";
  public static final String ENVROINMENT = "PROD";
  public static final String GOOGLE_WEB_CLIENT_ID = "YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com";
  public static final String MAIN_APP_BASE_URL = "https://shop.example/api/consumer";
  public static final boolean IS_EDGE_TO_EDGE_ENABLED = false;
  public static final boolean IS_HERMES_ENABLED = true;
  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = true;
}
