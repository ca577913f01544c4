/*
 * Tests how SDKBrowsingRoleImpl chooses between the shopping app's wallet rendering activity and
 * BrowsingActivity. The wallet path needs four things: an installed package with the matching
 * intent filter, a signer whose SHA-256 digest is in PackageSignatureChecker's trusted set, no
 * forced browser view, and a config answer that is not isSuperSDKEnabled false. setUp reaches the
 * static trusted set through reflection, and tearDown trims it back so digests added by one test
 * do not leak into the next. The config base URL points at a MockWebServer owned by each test.
 */
package com.amazon.android.apay.commonlibrary.browsinglib.role;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.content.pm.*;
import android.os.Bundle;

import com.amazon.android.apay.commonlibrary.browsinglib.activity.BrowsingActivity;
import com.amazon.android.apay.commonlibrary.browsinglib.model.BrowsingRequest;
import com.amazon.android.apay.commonlibrary.commonlib.utils.PackageSignatureChecker;
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayError;
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayTransactionRequest;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.*;

import okhttp3.mockwebserver.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SDKBrowsingRoleImplTest {
  static final String MSHOP = "in.amazon.mShop.android.shopping";
  static final String BROWSING = BrowsingActivity.class.getName();
  final Context context = RuntimeEnvironment.getApplication();
  final MockWebServer server = new MockWebServer();
  /**
   * trusted is the live static set itself; shipped is a copy of its contents taken before each
   * test.
   */
  Set<String> trusted, shipped;

  @Before
  @SuppressWarnings("unchecked")
  public void setUp() throws Exception {
    System.setProperty("apay.config.baseUrl", server.url("/").toString());
    Field f = PackageSignatureChecker.class.getDeclaredField("TRUSTED_CERT_SHA256");
    f.setAccessible(true);
    trusted = (Set<String>) f.get(null); // tests add their own certificate's digest
    shipped = new HashSet<>(trusted);
  }

  @After
  public void tearDown() throws Exception {
    // Because shipped holds the pre-test contents, retainAll drops only the digests that this test
    // added.
    trusted.retainAll(shipped);
    server.shutdown();
  }

  // a shopping app taking the wallet intent, signed with cert; returns the cert's digest
  String installWalletApp(byte[] cert) throws Exception {
    PackageInfo pi = new PackageInfo();
    pi.packageName = MSHOP;
    pi.signatures = new Signature[] {new Signature(cert)};
    shadowOf(context.getPackageManager()).installPackage(pi);
    // The activity is registered with the action, the DEFAULT category and the apay_wallet_intent
    // scheme, so a query for the wallet intent resolves to MSHOP.
    ComponentName c = new ComponentName(MSHOP, MSHOP + ".Wallet");
    IntentFilter filter = new IntentFilter("com.amazon.mShop.kuber.rendering.activity.PaymentRenderingService");
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    filter.addDataScheme("apay_wallet_intent");
    shadowOf(context.getPackageManager()).addActivityIfNotPresent(c);
    shadowOf(context.getPackageManager()).addIntentFilterForActivity(c, filter);
    StringBuilder hex = new StringBuilder();
    // Writes two uppercase hex digits per byte, so byte 10 becomes "0A". The resulting string is
    // the form the tests add to the trusted set.
    for (byte b : MessageDigest.getInstance("SHA-256").digest(cert)) hex.append(String.format("%02X", b));
    return hex.toString();
  }

  static AmazonPayTransactionRequest request(String url, String... kv) {
    HashMap<String, String> data = new HashMap<>();
    // Pairs consecutive arguments as key then value. An odd count reads past the end and throws
    // ArrayIndexOutOfBoundsException.
    for (int i = 0; i < kv.length; i += 2) data.put(kv[i], kv[i + 1]);
    return new AmazonPayTransactionRequest(url, data);
  }

  /**
   * The returned map holds the intent under "Intent" and the launch options under "Options".
   */
  Map<String, Object> resolve(String url, String... kv) {
    return new SDKBrowsingRoleImpl().getBrowsingIntent(request(url, kv), context);
  }

  String cls(String url, String... kv) {
    return ((Intent) resolve(url, kv).get("Intent")).getComponent().getClassName();
  }

  @Test
  public void webBrowserViewGivesBrowsingActivityWithStitchingId() {
    Map<String, Object> out = resolve("https://pay.example/c?amount=10", "VIEW_TYPE", "WEB_BROWSER", "MERCHANT_ID", "M1");
    Intent intent = (Intent) out.get("Intent");
    BrowsingRequest br = intent.getParcelableExtra("BrowsingActivityRequest");
    // The URL already has a query, so the stitching id is appended with "&".
    assertEquals("https://pay.example/c?amount=10&stitchingId=" + br.getStitchingId(), br.getPayUrl());
    // The browser path returns no launch options, which prints as null.
    assertEquals(BROWSING + " M1 null", intent.getComponent().getClassName() + " " + br.getMerchantId() + " " + out.get("Options"));
  }

  @Test
  public void viewResolutionBranches() throws Exception {
    // no app, an untrusted signer, a forced browser: no config request; no query, no stitchingId
    assertEquals(BROWSING, cls("https://pay.example/x", "MERCHANT_ID", "A"));
    // The wallet app is present but its signer's digest is not trusted yet, so resolution still
    // gives the browser.
    String digest = installWalletApp(new byte[] {1, 2, 3});
    assertEquals(BROWSING, cls("https://pay.example/x", "MERCHANT_ID", "A"));
    trusted.add(digest);
    // Even with a trusted signer, browserRedirect=TRUE in the URL forces the browser.
    assertEquals(BROWSING, cls("https://pay.example/auth_sp?browserRedirect=TRUE", "MERCHANT_ID", "A"));
    assertEquals("https://pay.example/p", ((Intent) resolve("https://pay.example/p", "VIEW_TYPE", "WEB_BROWSER")
        .get("Intent")).<BrowsingRequest>getParcelableExtra("BrowsingActivityRequest").getPayUrl());
    assertEquals(0, server.getRequestCount());

    server.enqueue(new MockResponse().setBody("{\"isSuperSDKEnabled\":true}"));
    // Once every condition holds and the config says enabled, the wallet rendering activity is
    // chosen, with MERCHANT_ID passed as CLIENT_ID.
    Map<String, Object> out = resolve("https://pay.example/x?a=1", "MERCHANT_ID", "B");
    Intent wallet = (Intent) out.get("Intent");
    assertEquals(MSHOP + "/com.amazon.mShop.kuber.rendering.activity.KuberRenderingActivity B",
        wallet.getComponent().flattenToString() + " " + wallet.getStringExtra("CLIENT_ID"));
    // The wallet launch options set splashScreenStyle to 1.
    assertEquals(1, ((Bundle) out.get("Options")).getInt("android.activity.splashScreenStyle"));
    // The config request sends the merchant id as clientId.
    assertTrue(server.takeRequest().getPath().contains("clientId=B"));
    server.enqueue(new MockResponse().setBody("{\"isSuperSDKEnabled\":false}"));
    // An explicit false from the config sends the request back to the browser.
    assertEquals(BROWSING, cls("https://pay.example/x", "MERCHANT_ID", "C"));
    server.enqueue(new MockResponse().setResponseCode(500)); // a failed fetch counts as enabled
    assertNotEquals(BROWSING, cls("https://pay.example/x", "MERCHANT_ID", "D"));
  }

  @Test
  public void startBrowsingFallsBackToBrowserUnderSameRequestCode() throws Exception {
    trusted.add(installWalletApp(new byte[] {4}));
    server.enqueue(new MockResponse().setBody("{\"isSuperSDKEnabled\":true}"));
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // With checkActivities on, starting an unresolvable component throws. Only MSHOP's ".Wallet"
    // activity is registered, so starting the rendering activity fails and startBrowsing falls
    // back to the browser.
    shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    new SDKBrowsingRoleImpl().startBrowsing(request("https://pay.example/x", "MERCHANT_ID", "F"), activity, 112);
    ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
    // The fallback reuses the caller's request code, 112.
    assertEquals(112, started.requestCode);
    assertEquals(BROWSING, started.intent.getComponent().getClassName());
    // Only the fallback start is recorded, not the failed wallet start.
    assertNull(shadowOf(activity).getNextStartedActivityForResult());
  }

  /**
   * Every startActivityForResult throws here, so even the browser path cannot start.
   */
  public static class NoStartActivity extends Activity {
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
      throw new ActivityNotFoundException();
    }
  }

  @Test
  public void browserViewThatCannotStartIsAnError() {
    Activity activity = Robolectric.buildActivity(NoStartActivity.class).setup().get();
    try {
      new SDKBrowsingRoleImpl().startBrowsing(request("https://pay.example/x", "VIEW_TYPE", "WEB_BROWSER"), activity, 112);
      fail();
    } catch (AmazonPayError error) {
      // A browser start that fails surfaces as PAYMENT_ERROR, wrapping the original
      // ActivityNotFoundException as its cause.
      assertEquals("PAYMENT_ERROR", error.getCode());
      assertTrue(error.getCause() instanceof ActivityNotFoundException);
    }
  }
}
