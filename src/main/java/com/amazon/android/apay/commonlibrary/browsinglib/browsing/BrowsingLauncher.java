/*
 * Opens the pay URL of a BrowsingRequest in a browser. A Custom Tabs launcher is used when a
 * Custom Tabs provider is found, otherwise an external browser launcher. If the Custom Tabs launch
 * throws AmazonPayError, the code falls back to a plain view intent that carries the SDK headers
 * built by buildHeaders. Any failure that remains reaches the caller as AmazonPayError;
 * BrowsingActivity turns it into a canceled result.
 */
package com.amazon.android.apay.commonlibrary.browsinglib.browsing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.browser.customtabs.CustomTabsClient;

import com.amazon.android.apay.commonlibrary.browsinglib.model.BrowsingRequest;
import com.amazon.android.apay.commonlibrary.commonlib.utils.InstrumentUtil;
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayError;

import java.util.Collections;

/**
 * <p><code>BrowsingLauncher</code> is responsible for selecting the appropriate browser
 * and launching the browsing request</p>
 */
public class BrowsingLauncher {

  /**
   * <p>Launch the <code>BrowsingRequest</code></p>
   *
   * @param request {@link BrowsingRequest}
   * @param context context used to launch the browser
   */
  public static void launch(BrowsingRequest request, Context context) throws AmazonPayError {
    // Instantiate appropriate browser launcher
    BrowserLauncher launcher;
    // getPackageName returns null when no Custom Tabs provider is found, so a non-null result
    // selects CustomTabLauncher; Chrome is passed as the preferred package.
    boolean customTabsAvailable = (CustomTabsClient.getPackageName(context,
        Collections.singletonList(
            "com.android.chrome"))) != null;
    if (customTabsAvailable) {
      launcher = new CustomTabLauncher(context);
    } else {
      launcher = new ExternalBrowserLauncher(context);
    }

    try {
      // Launch request
      launcher.launch(request);
    } catch (AmazonPayError ex) {
      // If launch failed and we were using custom tabs, then try launching
      // using external browser.
      if (launcher instanceof CustomTabLauncher) {
        // Only a failed Custom Tabs launch gets this second attempt; a failure from
        // ExternalBrowserLauncher is rethrown unchanged below.
        InstrumentUtil.addMetricEvent("ExternalBrowserFallback", "BrowsingExperience",
            request.getStitchingId());
        InstrumentUtil.addMetricEvent("ExternalBrowserInvoked", "BrowsingManager",
            request.getStitchingId());
        try {
          Uri payUrl = Uri.parse(request.getPayUrl());

          Intent intent = new Intent(Intent.ACTION_VIEW, payUrl);
          // The context may not be an Activity, and starting an activity from a non-Activity
          // context needs a new task.
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          intent.putExtra("com.android.browser.application_id", context.getPackageName() + ".amazon.apay");
          // Browsers that read this extra send the bundle's entries as HTTP request headers on the
          // first load.
          intent.putExtra("com.android.browser.headers", buildHeaders(request));

          context.startActivity(intent);
        } catch (Exception e) {
          InstrumentUtil.addMetricEvent("ExternalBrowserInvokedError", "BrowsingManager",
              request.getStitchingId());
          // Any failure here, including a null or unparsable pay URL or no app to handle the view,
          // is wrapped, with the cause kept.
          throw new AmazonPayError("BROWSING_EXPERIENCE_ERROR",
              "Unable to launch url on external browser", e);
        }
      } else {
        throw ex;
      }
    }
  }

  /**
   * The stitching id fills both the stitching and request id headers, so the two always match; the
   * client id is whatever merchant id the request holds.
   */
  public static Bundle buildHeaders(BrowsingRequest request) {
    Bundle headers = new Bundle();
    headers.putString("x-amz-sdk-version", "L.1.3.5");
    headers.putString("x-amz-sdk-stitching-id", request.getStitchingId());
    headers.putString("x-amz-sdk-request-id", request.getStitchingId());
    headers.putString("x-amz-sdk-client-id", request.getMerchantId());
    return headers;
  }

}
