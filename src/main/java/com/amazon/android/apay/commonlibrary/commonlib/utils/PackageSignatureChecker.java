package com.amazon.android.apay.commonlibrary.commonlib.utils;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Set;

/**
 * <p>Tells whether an installed package is signed by the Amazon shopping app's release
 * certificates, so payment intents only go to the genuine app.</p>
 */
public final class PackageSignatureChecker {

  /**
   * Upper-case hex SHA-256 digests of the trusted signing certificates. The shopping app's published
   * certificate digest belongs here; until it is filled in no package passes and every payment
   * opens in the browser.
   */
  private static final Set<String> TRUSTED_CERT_SHA256 = new HashSet<>();

  private PackageSignatureChecker() {
  }

  /**
   * True when the package has signers and every one of them is trusted. Reads
   * <code>signingInfo</code> (API 28+, GET_SIGNING_CERTIFICATES), else <code>signatures</code>.
   */
  public static boolean isSignatureValid(PackageInfo packageInfo) {
    if (packageInfo == null) {
      return false;
    }
    Signature[] signers = packageInfo.signingInfo != null
        ? packageInfo.signingInfo.getApkContentsSigners() : packageInfo.signatures;
    if (signers == null || signers.length == 0) {
      return false;
    }
    try {
      MessageDigest md = MessageDigest.getInstance("SHA-256");
      for (Signature signer : signers) {
        StringBuilder hex = new StringBuilder();
        for (byte b : md.digest(signer.toByteArray())) {
          hex.append(String.format("%02X", b));
        }
        if (!TRUSTED_CERT_SHA256.contains(hex.toString())) {
          return false;
        }
      }
      return true;
    } catch (Exception e) {
      return false;
    }
  }
}
