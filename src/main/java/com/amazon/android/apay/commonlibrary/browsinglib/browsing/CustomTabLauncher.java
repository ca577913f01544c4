/*
 * Builds a custom tab intent bound to Chrome, with the request's toolbar colour and headers, and
 * launches the pay URL. Any failure along the way is logged as a metric and turned into one
 * AmazonPayError.
 */
package com.amazon.android.apay.commonlibrary.browsinglib.browsing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Browser;

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;

import com.amazon.android.apay.commonlibrary.browsinglib.model.BrowsingRequest;
import com.amazon.android.apay.commonlibrary.commonlib.utils.InstrumentUtil;
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayError;

/**
 * <p>Opens the pay URL in a Chrome custom tab, with the request's toolbar colour and the SDK
 * headers</p>
 */
public class CustomTabLauncher extends BrowserLauncher {

  public CustomTabLauncher(Context context) {
    super(context);
  }

  @Override
  public void launch(BrowsingRequest request) throws AmazonPayError {
    InstrumentUtil.addMetricEvent("CustomTabInvoked", "BrowsingManager", request.getStitchingId());
    try {
      // Color.parseColor throws on a null or malformed colour such as "blue!", and the catch below
      // turns that into BROWSING_EXPERIENCE_ERROR.
      CustomTabColorSchemeParams colors = new CustomTabColorSchemeParams.Builder()
          .setToolbarColor(Color.parseColor(request.getToolbarColor()))
          .build();
      CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
          .setShowTitle(true)
          .setDefaultColorSchemeParams(colors)
          .build();
      // Pinning the package means a device without Chrome can't resolve the tab. launchUrl then
      // throws, and the request ends in the error below.
      customTabsIntent.intent.setPackage("com.android.chrome");
      customTabsIntent.intent.putExtra(Browser.EXTRA_HEADERS, BrowsingLauncher.buildHeaders(request));
      // Starting an activity from a non-activity context, such as the application context, needs a
      // new task, or the start throws.
      if (!(context instanceof Activity)) {
        customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      }
      customTabsIntent.launchUrl(context, Uri.parse(request.getPayUrl()));
    } catch (Exception e) {
      InstrumentUtil.addMetricEvent("CustomTabInvokedError", "BrowsingManager",
          request.getStitchingId());
      throw new AmazonPayError("BROWSING_EXPERIENCE_ERROR", "Unable to launch url on custom tab", e);
    }
  }
}
