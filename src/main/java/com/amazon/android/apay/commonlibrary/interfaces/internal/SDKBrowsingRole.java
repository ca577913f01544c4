package com.amazon.android.apay.commonlibrary.interfaces.internal;

import android.app.Activity;
import android.content.Context;

import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayTransactionRequest;

import java.util.Map;

/**
 * <p>The browsing role: how a transaction request is shown. AmazonPay loads the implementation
 * named by the string resource ApaySDKBrowsingRole.</p>
 */
public interface SDKBrowsingRole {

  /**
   * @return the intent to start under "Intent" and its start options (or null) under "Options"
   */
  Map<String, Object> getBrowsingIntent(AmazonPayTransactionRequest transactionRequest, Context context);

  void startBrowsing(AmazonPayTransactionRequest transactionRequest, Activity context, int requestCode);
}
