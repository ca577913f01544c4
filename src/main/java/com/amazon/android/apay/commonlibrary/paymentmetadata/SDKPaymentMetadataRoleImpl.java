/*
 * Builds the metadata JSON for a charge. It copies the merchant's data entries, adds package, SDK,
 * OS and device fields, and checks whether a signature-valid app takes the wallet intent. Each
 * call creates one BrowsingManager, which builds that intent and supplies the session id for the
 * success and failure metrics.
 */
package com.amazon.android.apay.commonlibrary.paymentmetadata;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.amazon.android.apay.commonlibrary.browsinglib.manager.BrowsingManager;
import com.amazon.android.apay.commonlibrary.commonlib.utils.InstrumentUtil;
import com.amazon.android.apay.commonlibrary.commonlib.utils.PackageSignatureChecker;
import com.amazon.android.apay.commonlibrary.interfaces.internal.SDKPaymentMetadataRole;
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayError;
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayTransactionMetadataRequest;
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayTransactionRequest;

import java.util.Map;

import org.json.JSONObject;

/**
 * Payment-metadata role: describes the request and this device as a JSON string, which the merchant
 * sends along with its charge so the payment can be set up for the way this device will show it.
 */
public class SDKPaymentMetadataRoleImpl implements SDKPaymentMetadataRole {

  @Override
  public String getPaymentMetadata(AmazonPayTransactionMetadataRequest request, Context context) {
    BrowsingManager browsingManager = new BrowsingManager();
    try {
      JSONObject metadata = new JSONObject();
      // Null data is allowed and simply adds no merchant entries.
      if (request.getData() != null) {
        for (Map.Entry<String, String> entry : request.getData().entrySet()) {
          metadata.put(entry.getKey(), entry.getValue());
        }
      }
      // The fixed keys are put after the merchant's entries. So a merchant entry with the same
      // name, such as "os" set to "iOS", is replaced by "Android".
      metadata.put("packageName", context.getPackageName());
      metadata.put("sdkVersion", "L.1.3.5");
      metadata.put("os", "Android");
      metadata.put("osVersion", Build.VERSION.RELEASE);
      metadata.put("apiLevel", Build.VERSION.SDK_INT);
      metadata.put("deviceManufacturer", Build.MANUFACTURER);
      metadata.put("deviceModel", Build.MODEL);
      metadata.put("isMshopPresent", isWalletAppPresent(browsingManager, request, context));
      InstrumentUtil.addMetricEvent("PaymentMetadataSuccess", "PaymentMetadata", browsingManager.sessionId);
      return metadata.toString();
    } catch (Exception e) {
      InstrumentUtil.addMetricEvent("PaymentMetadataError", "PaymentMetadata", browsingManager.sessionId);
      throw new AmazonPayError("PAYMENT_METADATA_ERROR", "Unable to build payment metadata", e);
    }
  }

  /**
   * True when a signature-valid app takes the wallet intent, as in BrowsingManager.resolveView.
   */
  private static boolean isWalletAppPresent(BrowsingManager browsingManager,
                                            AmazonPayTransactionMetadataRequest request, Context context) {
    // The wallet intent is built from a transaction request that has no payment URL and only the
    // merchant's data.
    Intent walletIntent = browsingManager.buildWalletIntent(
        new AmazonPayTransactionRequest(null, request.getData()));
    PackageManager pm = context.getPackageManager();
    // A null result means no installed activity takes the intent, so no wallet app counts as
    // present.
    ActivityInfo activityInfo = walletIntent.resolveActivityInfo(pm, 0);
    if (activityInfo == null) {
      return false;
    }
    try {
      // On API 28 and up, the signing-certificates flag fills signingInfo, which the checker reads
      // first; older levels fill signatures instead.
      return PackageSignatureChecker.isSignatureValid(pm.getPackageInfo(activityInfo.packageName,
          Build.VERSION.SDK_INT >= 28 ? PackageManager.GET_SIGNING_CERTIFICATES : PackageManager.GET_SIGNATURES));
    } catch (PackageManager.NameNotFoundException e) {
      // The package can be removed between resolving the intent and this lookup; that case counts
      // as absent.
      return false;
    }
  }
}
