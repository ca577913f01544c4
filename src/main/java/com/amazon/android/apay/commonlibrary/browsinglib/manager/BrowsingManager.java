/*
 * Decides whether a payment URL opens in a separately installed wallet app or in the SDK's own
 * browsing flow, and builds the intent for that choice. One random session id per instance tags
 * every metric and is passed as the stitching id in both kinds of intent, so one manager should
 * serve one transaction. resolveView runs the checks in order: a forced browser, then whether a
 * wallet handler with a valid signature is installed, then a remote config flag. It falls back to
 * "CCT" whenever a check fails.
 */
package com.amazon.android.apay.commonlibrary.browsinglib.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;

import com.amazon.android.apay.commonlibrary.browsinglib.activity.BrowsingActivity;
import com.amazon.android.apay.commonlibrary.browsinglib.model.BrowsingRequest;
import com.amazon.android.apay.commonlibrary.commonlib.manager.AppConfigManager;
import com.amazon.android.apay.commonlibrary.commonlib.utils.InstrumentUtil;
import com.amazon.android.apay.commonlibrary.commonlib.utils.PackageSignatureChecker;
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayTransactionRequest;

import java.util.UUID;

import org.json.JSONObject;

/**
 * <p>Decides how a payment request is rendered and builds the matching intent.</p>
 */
public class BrowsingManager {

  public final String sessionId;

  public BrowsingManager() {
    sessionId = UUID.randomUUID().toString();
  }

  /**
   * <p>Resolves the view type for the request and builds the intent to launch it</p>
   *
   * @param request {@link AmazonPayTransactionRequest} which needs processing
   * @param context current apps context
   * @param merchantId id used to fetch the app config
   * @return pair of view type ("MSHOP" or "CCT") and the intent to launch
   */
  public final Pair<String, Intent> resolveView(AmazonPayTransactionRequest request, Context context, String merchantId) {
    String viewType;
    Intent walletIntent;
    Intent browserIntent;
    boolean shouldOpenInMshop;
    // A caller forces the browser by putting VIEW_TYPE=WEB_BROWSER in the request data; a missing
    // data map or key leaves it false.
    boolean forceBrowser = request.getData() != null && request.getData()
        .containsKey("VIEW_TYPE") && "WEB_BROWSER".equals(request.getData().get("VIEW_TYPE"));
    if (!forceBrowser) {
      try {
        Uri uri = Uri.parse(request.getPaymentUrl());
        // A URL such as ".../auth_sp?browserRedirect=true" also forces the browser;
        // Boolean.parseBoolean accepts "true" in any case, and any other value leaves the choice
        // to the wallet check.
        if ("/auth_sp".equals(uri.getPath()) && uri.getQueryParameter("browserRedirect") != null && Boolean.parseBoolean(uri.getQueryParameter("browserRedirect"))) {
          forceBrowser = true;
        }
      } catch (Exception ignored) {
      }
    }
    if (forceBrowser) {
      viewType = "CCT";
      InstrumentUtil.addMetricEvent("ViewTypeCCT", "BrowsingManager", sessionId);
      browserIntent = buildBrowserIntent(context, request);
      return new Pair<>(viewType, browserIntent);
    }
    try {
      walletIntent = buildWalletIntent(request);
      String packageName = null;
      boolean allowedSdkFlagConfig = false;
      boolean isMshopMetaDataPresent = false;
      try {
        PackageManager pm = context.getPackageManager();
        // A null result means no installed app handles the wallet intent, so the signature check
        // is skipped and the wallet path is not taken.
        ActivityInfo activityInfo = walletIntent.resolveActivityInfo(pm, 0);
        if (activityInfo != null) {
          packageName = activityInfo.packageName;
          // API 28 and later report signing certificates; older levels only expose the legacy
          // signatures field, so the flag must match the level.
          PackageInfo pi = pm.getPackageInfo(packageName, Build.VERSION.SDK_INT >= 28 ? PackageManager.GET_SIGNING_CERTIFICATES : PackageManager.GET_SIGNATURES);
          isMshopMetaDataPresent = PackageSignatureChecker.isSignatureValid(pi);
        }
      } catch (PackageManager.NameNotFoundException e) {
      }
      if (isMshopMetaDataPresent) {
        try {
          JSONObject configResult = new AppConfigManager().getConfigData(context, merchantId);
          allowedSdkFlagConfig = configResult.getBoolean("isSuperSDKEnabled");
        } catch (Exception e) {
          // Once the signature passes, a failed or malformed config lookup defaults to opening the
          // wallet app rather than the browser.
          allowedSdkFlagConfig = true;
        }
      } else {
        allowedSdkFlagConfig = false;
      }
      shouldOpenInMshop = allowedSdkFlagConfig;
      if (shouldOpenInMshop) {
        InstrumentUtil.addMetricEvent("ArcusConfigTrue", "BrowsingManager", sessionId);
      } else {
        InstrumentUtil.addMetricEvent("ArcusConfigFalse", "BrowsingManager", sessionId);
      }
      if (isMshopMetaDataPresent) {
        InstrumentUtil.addMetricEvent("MshopWalletContainerPresent", "BrowsingManager", sessionId);
      } else {
        InstrumentUtil.addMetricEvent("MshopWalletContainerNotPresent", "BrowsingManager", sessionId);
      }
    } catch (Exception e) {
      InstrumentUtil.addMetricEvent("ViewTypeCCTFallbackMshopCheckError", "BrowsingManager", sessionId);
      shouldOpenInMshop = false;
    }
    if (shouldOpenInMshop) {
      viewType = "MSHOP";
      InstrumentUtil.addMetricEvent("ViewTypeAPP", "BrowsingManager", sessionId);
      // The intent is rebuilt and pinned to a fixed package and activity, so it is launched
      // explicitly rather than through resolution.
      walletIntent = buildWalletIntent(request);
      walletIntent.setComponent(new ComponentName("in.amazon.mShop.android.shopping",
          "com.amazon.mShop.kuber.rendering.activity.KuberRenderingActivity"));
      return new Pair<>(viewType, walletIntent);
    } else {
      viewType = "CCT";
      InstrumentUtil.addMetricEvent("ViewTypeCCTFallback", "BrowsingManager", sessionId);
      browserIntent = buildBrowserIntent(context, request);
    }
    return new Pair<>(viewType, browserIntent);
  }

  /**
   * Returns null when the request has no data map or no MERCHANT_ID entry.
   */
  public final String getMerchantId(AmazonPayTransactionRequest request) {
    if (request.getData() != null && request.getData().containsKey("MERCHANT_ID")) {
      return request.getData().get("MERCHANT_ID");
    }
    return null;
  }

  /**
   * Only the "MSHOP" view gets launch options, which set a splash screen style; null for "CCT"
   * means no extra options.
   */
  public final Bundle getSplashScreenOptions(String viewType) {
    if ("MSHOP".equals(viewType)) {
      Bundle bundle = new Bundle();
      bundle.putInt("android.activity.splashScreenStyle", 1);
      return bundle;
    }

    return null;
  }

  public final Intent buildBrowserIntent(Context context, AmazonPayTransactionRequest request) {
    String url = request.getPaymentUrl();
    try {
      Uri uri = Uri.parse(url);
      if (!uri.getQueryParameterNames().isEmpty()) {
        url = Uri.parse(url + "&stitchingId=" + sessionId).toString();
      } else {
        url = uri.toString();
      }
    } catch (Exception ignored) {
    }
    // The merchant id falls back to the host app's package name, then "UNKNOWN"; the toolbar color
    // defaults to "#FFFFFF".
    BrowsingRequest browsingRequest =
        new BrowsingRequest(url,
            sessionId,
            (request.getData() != null && request.getData().containsKey("MERCHANT_ID") ?
                request.getData().get("MERCHANT_ID") :
                (context.getPackageName() == null ? "UNKNOWN" : context.getPackageName())),
            request.getData() != null && request.getData().containsKey("CUSTOM_TAB_TOOLBAR_COLOR") ?
                request.getData().get("CUSTOM_TAB_TOOLBAR_COLOR") :
                "#FFFFFF");

    Intent intent = new Intent(context, BrowsingActivity.class);
    // BrowsingActivity.restoreRequest reads this same key and finishes with an error if it is
    // absent.
    intent.putExtra("BrowsingActivityRequest", browsingRequest);
    return intent;
  }

  public final Intent buildWalletIntent(AmazonPayTransactionRequest request) {
    Intent intent = new Intent("com.amazon.mShop.kuber.rendering.activity"
        + ".PaymentRenderingService");
    intent.putExtra("url", request.getPaymentUrl());
    intent.putExtra("stitchingId", sessionId);

    // CLIENT_ID is set only when a merchant id was supplied.
    if (request.getData() != null && request.getData().containsKey("MERCHANT_ID")) {
      intent.putExtra("CLIENT_ID", request.getData().get("MERCHANT_ID"));
    }

    // With this data URI set, only handlers that also filter on the custom scheme match the
    // action, which affects what resolveActivityInfo finds above.
    Uri walletIntentSchemeUri = Uri.parse("apay_wallet_intent://pay");
    intent.setData(walletIntentSchemeUri);

    return intent;
  }
}
