package com.amazon.android.apay.commonlibrary.interfaces.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <p>Error handed back to the merchant: a code (e.g. "PAYMENT_ERROR", "AUTH_ERROR"), a message and
 * the cause. Unchecked, and Parcelable so it can travel in a result intent under "ERROR".</p>
 */
public class AmazonPayError extends RuntimeException implements Parcelable {

  private final String code;

  public AmazonPayError(String code, String message) {
    this(code, message, null);
  }

  public AmazonPayError(String code, String message, Throwable cause) {
    super(message, cause);
    this.code = code;
  }

  public String getCode() {
    return code;
  }

  @Override
  public String toString() {
    return "AmazonPayError{code=" + code + ", message=" + getMessage() + "}";
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(code);
    dest.writeString(getMessage());
    // Throwables are Serializable; the cause travels with its own stack trace.
    dest.writeSerializable(getCause());
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Creator<AmazonPayError> CREATOR = new Creator<AmazonPayError>() {
    @Override
    public AmazonPayError createFromParcel(Parcel in) {
      return new AmazonPayError(in.readString(), in.readString(), (Throwable) in.readSerializable());
    }

    @Override
    public AmazonPayError[] newArray(int size) {
      return new AmazonPayError[size];
    }
  };
}
