package com.amazon.android.apay.commonlibrary.interfaces.model;

import java.util.Map;

/**
 * <p>Asks for the payment metadata of this device, with the merchant's data ("MERCHANT_ID").</p>
 */
public class AmazonPayTransactionMetadataRequest {

  private final Map<String, String> data;

  public AmazonPayTransactionMetadataRequest(Map<String, String> data) {
    this.data = data;
  }

  public Map<String, String> getData() {
    return data;
  }
}
