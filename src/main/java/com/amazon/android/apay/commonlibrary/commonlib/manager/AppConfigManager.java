package com.amazon.android.apay.commonlibrary.commonlib.manager;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>The SDK config of a merchant (e.g. <code>isSuperSDKEnabled</code>), from Amazon Pay's config
 * endpoint. A config fetched once is kept for the process; a failed fetch is not kept.</p>
 */
public class AppConfigManager {

  /**
   * Amazon Pay's config server. The JVM system property {@link #BASE_URL_PROPERTY} replaces it, to
   * point the SDK at a server on this machine for tests and tries.
   */
  public static final String BASE_URL = "https://amazonpay.amazon.in";
  public static final String BASE_URL_PROPERTY = "apay.config.baseUrl";
  private static final String CONFIG_PATH = "payments/sdk/v1/config";
  private static final int TIMEOUT_MS = 5000;
  private static final Map<String, JSONObject> CONFIGS = new ConcurrentHashMap<>();

  /**
   * @param merchantId the merchant's id; null asks for the config of the app's package
   * @throws IOException   when the server cannot be reached or answers other than 200
   * @throws JSONException when the answer is not a JSON object
   */
  public JSONObject getConfigData(Context context, String merchantId) throws IOException, JSONException {
    String clientId = merchantId != null ? merchantId : context.getPackageName();
    JSONObject config = CONFIGS.get(clientId);
    if (config != null) {
      return config;
    }
    String url = Uri.parse(System.getProperty(BASE_URL_PROPERTY, BASE_URL)).buildUpon()
        .appendEncodedPath(CONFIG_PATH)
        .appendQueryParameter("clientId", clientId)
        .appendQueryParameter("packageName", context.getPackageName())
        .build().toString();
    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
    try {
      connection.setConnectTimeout(TIMEOUT_MS);
      connection.setReadTimeout(TIMEOUT_MS);
      connection.setRequestProperty("Accept", "application/json");
      connection.setRequestProperty("x-amz-sdk-version", "L.1.3.5");
      int status = connection.getResponseCode();
      if (status != HttpURLConnection.HTTP_OK) {
        throw new IOException("Config fetch failed with HTTP " + status);
      }
      config = new JSONObject(read(connection.getInputStream()));
    } finally {
      connection.disconnect();
    }
    CONFIGS.put(clientId, config);
    return config;
  }

  private static String read(InputStream in) throws IOException {
    try (InputStream stream = in) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      for (int n; (n = stream.read(buffer)) != -1; ) {
        out.write(buffer, 0, n);
      }
      return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
  }
}
