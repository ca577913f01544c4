/*
 * Drives BrowsingActivity through its lifecycle. When a Custom Tabs service is registered, the
 * activity opens the pay URL in a tab. Otherwise, or when tab setup fails, it falls back to a
 * plain ACTION_VIEW browser. The tests also check the result it sets when the user comes back with
 * or without a redirect. start builds the launching intent with a BrowsingRequest and a stitching
 * id, runs setup, and idles the main looper so that posted launch work has run. Results are read
 * from the shadow's result code and result intent, and errors arrive as an AmazonPayError under
 * "ERROR".
 */
package com.amazon.android.apay.commonlibrary.browsinglib.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.net.Uri;
import android.widget.TextView;

import com.amazon.android.apay.commonlibrary.R;
import com.amazon.android.apay.commonlibrary.browsinglib.model.BrowsingRequest;
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayError;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BrowsingActivityTest {
  final Context app = RuntimeEnvironment.getApplication();

  /**
   * With chrome true, a service answering the Custom Tabs action is registered so the activity
   * finds a tab provider. toolbarColor is passed straight into the request.
   */
  ActivityController<BrowsingActivity> start(boolean chrome, String toolbarColor) {
    if (chrome) {
      ComponentName service = new ComponentName("com.android.chrome", "com.android.chrome.CustomTabsService");
      shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
      shadowOf(app.getPackageManager()).addIntentFilterForService(service,
          new IntentFilter("android.support.customtabs.action.CustomTabsService"));
    }
    Intent intent = new Intent(app, BrowsingActivity.class).putExtra("stitchingId", "S1")
        .putExtra("BrowsingActivityRequest", new BrowsingRequest("https://pay.example/x?a=1", "S1", "M1", toolbarColor));
    ActivityController<BrowsingActivity> controller = Robolectric.buildActivity(BrowsingActivity.class, intent).setup();
    // Advances the main looper by 100 ms so that delayed launch work runs before the test inspects
    // started activities.
    ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    return controller;
  }

  /**
   * Joins the result code and the error message so that one assertEquals checks both.
   */
  static String error(Activity a) {
    return shadowOf(a).getResultCode() + " " + shadowOf(a).getResultIntent().<AmazonPayError>getParcelableExtra("ERROR").getMessage();
  }

  @Test
  public void launchesCustomTabThenReturnsRedirectData() {
    Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
    ActivityController<BrowsingActivity> controller = start(true, "#112233");
    BrowsingActivity activity = controller.get();
    // While alive, the activity installs its own default uncaught-exception handler. The check
    // after destroy shows that the previous handler is put back.
    assertSame(activity.exceptionHandler, Thread.getDefaultUncaughtExceptionHandler());
    Intent tab = shadowOf(activity).getNextStartedActivity();
    assertEquals("com.android.chrome https://pay.example/x?a=1", tab.getPackage() + " " + tab.getData());
    // The merchant id reaches the browser as an x-amz-sdk-client-id request header inside the
    // browser headers bundle.
    assertEquals("M1", tab.getBundleExtra("com.android.browser.headers").getString("x-amz-sdk-client-id"));
    Uri redirect = Uri.parse("amzn://in.burgerking.android/pay?status=SUCCESS");
    // The redirect arrives as a new VIEW intent after the tab has been left. On resume it becomes
    // an RESULT_OK result with the redirect Uri under "SUCCESS".
    controller.pause().stop().newIntent(new Intent(Intent.ACTION_VIEW, redirect)).restart().resume();
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    assertEquals(redirect, shadowOf(activity).getResultIntent().getParcelableExtra("SUCCESS"));
    controller.destroy();
    assertSame(before, Thread.getDefaultUncaughtExceptionHandler());
  }

  @Test
  public void customTabFailureFallsBackToExternalBrowserWithHeaders() {
    // The toolbar colour cannot be parsed, so the tab path fails. The activity then opens a VIEW
    // intent with no package, identifying the caller through the application_id extra.
    Intent opened = shadowOf(start(true, "not-a-colour").get()).getNextStartedActivity();
    assertEquals("null in.burgerking.android.amazon.apay",
        opened.getPackage() + " " + opened.getStringExtra("com.android.browser.application_id"));
    // The fallback browser intent still carries the stitching id as a header.
    assertEquals("S1", opened.getBundleExtra("com.android.browser.headers").getString("x-amz-sdk-stitching-id"));
  }

  @Test
  public void returnWithoutRedirectCancelsAndRequestSurvivesRecreation() {
    ActivityController<BrowsingActivity> controller = start(false, "#112233");
    // With no tab service registered, the first launch is a plain ACTION_VIEW intent.
    assertEquals(Intent.ACTION_VIEW, shadowOf(controller.get()).getNextStartedActivity().getAction());
    // After recreation the request restored from saved state is marked as already launched, so no
    // second browser start happens. Returning without a redirect shows the canceling text and
    // cancels.
    BrowsingActivity activity = controller.recreate().get();
    assertTrue(activity.request.isBrowserLaunched());
    assertEquals("https://pay.example/x?a=1 S1", activity.request.getPayUrl() + " " + activity.stitchingId);
    assertNull(shadowOf(activity).getNextStartedActivity());
    assertEquals(app.getString(R.string.canceling_your_amazon_pay_transaction),
        ((TextView) activity.findViewById(R.id.loading_text)).getText().toString());
    assertEquals(Activity.RESULT_CANCELED + " Operation Canceled by User", error(activity));
  }

  @Test
  public void missingExtrasOrRequestFinishWithError() {
    // An intent with no extras and one with a stitching id but no request fail with different
    // messages. Both finish with result code 0, which is RESULT_CANCELED.
    BrowsingActivity noExtras = Robolectric.buildActivity(BrowsingActivity.class, new Intent(app, BrowsingActivity.class)).create().get();
    assertEquals("0 Invalid Request : Intent Extras not passed from 3p App", error(noExtras));
    BrowsingActivity noRequest = Robolectric.buildActivity(BrowsingActivity.class,
        new Intent(app, BrowsingActivity.class).putExtra("stitchingId", "S2")).create().get();
    assertTrue(noRequest.isFinishing());
    assertEquals("0 BrowsingRequestExtractionFailed", error(noRequest));
  }
}
