/*
 * Exercises the AmazonPay entry points under Robolectric: the config fetch made by init, the
 * intents returned for transactions and for authorization, and the JSON payment metadata. Each
 * test calls the static API directly with the application context. init takes its config base URL
 * from the apay.config.baseUrl system property, so that property is set to the mock server before
 * any init call.
 */
package com.amazon.android.amazonpay.api;

import static org.junit.Assert.*;

import android.content.*;
import android.os.Build;

import authstate.AuthRequestState;

import com.amazon.android.apay.commonlibrary.interfaces.model.*;

import java.util.HashMap;

import okhttp3.mockwebserver.*;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class AmazonPayTest {
  final Context context = RuntimeEnvironment.getApplication();

  /**
   * Builds a one-entry map, the shape the request models take for their data.
   */
  static HashMap<String, String> data(String k, String v) {
    HashMap<String, String> data = new HashMap<>();
    data.put(k, v);
    return data;
  }

  @Test
  public void initFetchesTheConfigOnceAndReportsFailure() throws Exception {
    MockWebServer server = new MockWebServer();
    // Must be set before init runs so that the config request reaches the mock server and not a
    // real host.
    System.setProperty("apay.config.baseUrl", server.url("/").toString());
    server.enqueue(new MockResponse().setBody("{\"isSuperSDKEnabled\":true}"));
    server.enqueue(new MockResponse().setResponseCode(503));
    // The repeated init with the same client id makes no request. The queued 503 therefore stays
    // waiting for the null-id call below, which fails with INIT_ERROR.
    AmazonPay.init("INIT1", context);
    AmazonPay.init("INIT1", context);
    assertTrue(server.takeRequest().getPath().contains("clientId=INIT1&packageName=in.burgerking.android"));
    try {
      AmazonPay.init(null, context);
      fail();
    } catch (AmazonPayError e) {
      assertEquals("INIT_ERROR", e.getCode());
      // With a null client id, the query falls back to sending the app's own package name as
      // clientId.
      assertTrue(server.takeRequest().getPath().contains("clientId=in.burgerking.android"));
    }
    server.shutdown();
  }

  @Test
  public void intentsComeFromTheBrowsingRoleAndAuthActivity() {
    // VIEW_TYPE WEB_BROWSER forces the in-SDK browsing activity, and the returned map carries it
    // under "Intent".
    Intent pay = (Intent) AmazonPay.getTransactionIntent(new AmazonPayTransactionRequest(
        "https://pay.example/x", data("VIEW_TYPE", "WEB_BROWSER")), context).get("Intent");
    assertTrue(pay.getComponent().getClassName().endsWith(".BrowsingActivity"));
    Intent link = AmazonPay.getAuthorizationIntent(new AmazonPayAuthorizationRequest("SELLER", "challenge-1"), context);
    assertEquals("com.amazon.identity.auth.apay.activity.AuthActivity", link.getComponent().getClassName());
    AuthRequestState state = link.getParcelableExtra("AuthRequest");
    // The parcelled auth state holds the caller's code challenge and the same stitching id that
    // the intent carries as an extra.
    assertEquals("challenge-1 " + link.getStringExtra("stitchingId"), state.codeChallenge + " " + state.stitchingId);
    // Each authorization intent gets a fresh stitching id, so two calls never share one here.
    assertNotEquals(state.stitchingId, AmazonPay.getAuthorizationIntent(
        new AmazonPayAuthorizationRequest("SELLER", "c"), context).getStringExtra("stitchingId"));
  }

  @Test
  public void paymentMetadataDescribesRequestAndDevice() throws Exception {
    JSONObject metadata = new JSONObject(AmazonPay.getPaymentMetaData(
        new AmazonPayTransactionMetadataRequest(data("MERCHANT_ID", "SELLER")), context));
    // isMshopPresent is false because the test installs no package for it.
    assertEquals("SELLER in.burgerking.android " + Build.MODEL + " " + Build.VERSION.SDK_INT + " false",
        metadata.getString("MERCHANT_ID") + " " + metadata.getString("packageName") + " " + metadata.getString("deviceModel")
            + " " + metadata.getInt("apiLevel") + " " + metadata.getBoolean("isMshopPresent"));
  }
}
