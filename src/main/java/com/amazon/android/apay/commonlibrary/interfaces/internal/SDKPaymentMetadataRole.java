package com.amazon.android.apay.commonlibrary.interfaces.internal;

import android.content.Context;

import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayTransactionMetadataRequest;

/**
 * <p>The payment-metadata role. AmazonPay loads the implementation named by the string resource
 * ApaySDKPaymentMetadataRole.</p>
 */
public interface SDKPaymentMetadataRole {

  String getPaymentMetadata(AmazonPayTransactionMetadataRequest request, Context context);
}
