package com.amazon.android.apay.commonlibrary.interfaces.model;

/**
 * <p>A request to link the customer's Amazon Pay account to the merchant: the merchant id and the
 * PKCE code challenge (S256) derived from the merchant's code verifier.</p>
 */
public class AmazonPayAuthorizationRequest {

  private final String merchantId;
  private final String codeChallenge;

  public AmazonPayAuthorizationRequest(String merchantId, String codeChallenge) {
    this.merchantId = merchantId;
    this.codeChallenge = codeChallenge;
  }

  public String getMerchantId() {
    return merchantId;
  }

  public String getCodeChallenge() {
    return codeChallenge;
  }
}
