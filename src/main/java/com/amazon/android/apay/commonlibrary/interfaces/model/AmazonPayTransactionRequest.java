package com.amazon.android.apay.commonlibrary.interfaces.model;

import java.util.Map;

/**
 * <p>A charge to open: the payment URL and optional data ("MERCHANT_ID", "VIEW_TYPE",
 * "CUSTOM_TAB_TOOLBAR_COLOR").</p>
 */
public class AmazonPayTransactionRequest {

  private final String paymentUrl;
  private final Map<String, String> data;

  public AmazonPayTransactionRequest(String paymentUrl, Map<String, String> data) {
    this.paymentUrl = paymentUrl;
    this.data = data;
  }

  public String getPaymentUrl() {
    return paymentUrl;
  }

  public Map<String, String> getData() {
    return data;
  }
}
