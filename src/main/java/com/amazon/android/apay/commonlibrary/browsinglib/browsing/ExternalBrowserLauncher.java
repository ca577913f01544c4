package com.amazon.android.apay.commonlibrary.browsinglib.browsing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;

import com.amazon.android.apay.commonlibrary.browsinglib.model.BrowsingRequest;
import com.amazon.android.apay.commonlibrary.commonlib.utils.InstrumentUtil;
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayError;

/**
 * <p>Opens the pay URL in whichever browser takes a VIEW intent, with the SDK headers</p>
 */
public class ExternalBrowserLauncher extends BrowserLauncher {

  public ExternalBrowserLauncher(Context context) {
    super(context);
  }

  @Override
  public void launch(BrowsingRequest request) throws AmazonPayError {
    InstrumentUtil.addMetricEvent("ExternalBrowserInvoked", "BrowsingManager", request.getStitchingId());
    try {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(request.getPayUrl()));
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      // Same application id as the custom tab fallback, so the browser reuses one window for the app.
      intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName() + ".amazon.apay");
      intent.putExtra(Browser.EXTRA_HEADERS, BrowsingLauncher.buildHeaders(request));
      context.startActivity(intent);
    } catch (Exception e) {
      InstrumentUtil.addMetricEvent("ExternalBrowserInvokedError", "BrowsingManager",
          request.getStitchingId());
      throw new AmazonPayError("BROWSING_EXPERIENCE_ERROR",
          "Unable to launch url on external browser", e);
    }
  }
}
