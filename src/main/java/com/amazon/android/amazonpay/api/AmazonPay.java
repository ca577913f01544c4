package com.amazon.android.amazonpay.api;

import android.content.Context;
import android.content.Intent;

import authstate.AuthRequestState;

import com.amazon.android.apay.commonlibrary.R;
import com.amazon.android.apay.commonlibrary.commonlib.manager.AppConfigManager;
import com.amazon.android.apay.commonlibrary.commonlib.utils.InstrumentUtil;
import com.amazon.android.apay.commonlibrary.interfaces.internal.SDKBrowsingRole;
import com.amazon.android.apay.commonlibrary.interfaces.internal.SDKPaymentMetadataRole;
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayAuthorizationRequest;
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayError;
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayTransactionMetadataRequest;
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayTransactionRequest;
import com.amazon.identity.auth.apay.activity.AuthActivity;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

/**
 * <p>Entry point of the Amazon Pay SDK for the merchant app. Charges go through the browsing role
 * and metadata through the payment-metadata role, each the class named by a string resource;
 * account linking goes through AuthActivity.</p>
 */
public final class AmazonPay {

  private AmazonPay() {
  }

  /**
   * Fetches the SDK config of the merchant, or of the app's package, and keeps it for the process
   * under that id. Blocks on the network: call it off the main thread.
   *
   * @param merchantId the merchant's id, or null for the config of the app's package
   */
  public static void init(String merchantId, Context context) throws AmazonPayError {
    try {
      new AppConfigManager().getConfigData(context, merchantId);
      InstrumentUtil.addMetricEvent("InitSuccess", "AmazonPay", null);
    } catch (Exception e) {
      InstrumentUtil.addMetricEvent("InitFailed", "AmazonPay", null);
      throw new AmazonPayError("INIT_ERROR", "Unable to fetch the Amazon Pay config", e);
    }
  }

  /**
   * @return the intent that opens the charge under "Intent" and its start options under "Options"
   */
  public static Map<String, Object> getTransactionIntent(AmazonPayTransactionRequest request,
                                                         Context context) throws AmazonPayError {
    return loadRole(context, R.string.ApaySDKBrowsingRole, SDKBrowsingRole.class)
        .getBrowsingIntent(request, context);
  }

  /**
   * @return an AuthActivity intent with the request state under "AuthRequest" and a new stitching id
   */
  public static Intent getAuthorizationIntent(AmazonPayAuthorizationRequest request, Context context) {
    String stitchingId = UUID.randomUUID().toString();
    InstrumentUtil.addMetricEvent("Info", "AmazonPay", "AuthorizationIntent",
        "merchantId=" + request.getMerchantId(), stitchingId);
    Intent intent = new Intent(context, AuthActivity.class);
    intent.putExtra("AuthRequest",
        new AuthRequestState(request.getCodeChallenge(), new ArrayList<String>(), stitchingId));
    intent.putExtra("stitchingId", stitchingId);
    return intent;
  }

  /**
   * @return the metadata string the merchant sends along with its charge
   */
  public static String getPaymentMetaData(AmazonPayTransactionMetadataRequest request, Context context)
      throws AmazonPayError {
    return loadRole(context, R.string.ApaySDKPaymentMetadataRole, SDKPaymentMetadataRole.class)
        .getPaymentMetadata(request, context);
  }

  private static <T> T loadRole(Context context, int roleResId, Class<T> role) {
    String className = null;
    try {
      className = context.getString(roleResId);
      return Class.forName(className).asSubclass(role).getDeclaredConstructor().newInstance();
    } catch (Exception e) {
      throw new AmazonPayError("ERROR", "Unable to load Amazon Pay role " + className, e);
    }
  }
}
