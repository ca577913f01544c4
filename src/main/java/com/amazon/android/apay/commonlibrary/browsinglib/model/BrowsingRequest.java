/*
 * Carries the pay URL, ids and toolbar colour, fixed at construction, plus two flags that the
 * setters change later. All six travel through a Parcel, so flags set before the state is saved
 * come back with it.
 */
package com.amazon.android.apay.commonlibrary.browsinglib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <p>What BrowsingActivity opens: the pay URL, the ids sent with it, the custom tab toolbar colour,
 * and the two flags that tell a return from the browser apart from a first start.</p>
 */
public class BrowsingRequest implements Parcelable {

  private final String payUrl;
  private final String stitchingId;
  private final String merchantId;
  private final String toolbarColor;
  private boolean browserLaunched;
  private boolean newIntentCalled;

  public BrowsingRequest(String payUrl, String stitchingId, String merchantId, String toolbarColor) {
    this.payUrl = payUrl;
    this.stitchingId = stitchingId;
    this.merchantId = merchantId;
    this.toolbarColor = toolbarColor;
  }

  protected BrowsingRequest(Parcel in) {
    // Java evaluates arguments left to right, so the four reads fill the constructor's parameters
    // in the order writeToParcel wrote them: payUrl, stitchingId, merchantId, toolbarColor.
    this(in.readString(), in.readString(), in.readString(), in.readString());
    // Each flag is stored as an int, 1 for true and 0 for false. Reading back 1 gives true, and
    // any other nonzero value would too.
    browserLaunched = in.readInt() != 0;
    newIntentCalled = in.readInt() != 0;
  }

  public String getPayUrl() {
    return payUrl;
  }

  public String getStitchingId() {
    return stitchingId;
  }

  public String getMerchantId() {
    return merchantId;
  }

  public String getToolbarColor() {
    return toolbarColor;
  }

  public boolean isBrowserLaunched() {
    return browserLaunched;
  }

  public void setIsBrowserLaunched(boolean browserLaunched) {
    this.browserLaunched = browserLaunched;
  }

  public boolean isNewIntentCalled() {
    return newIntentCalled;
  }

  public void setIsNewIntentCalled(boolean newIntentCalled) {
    this.newIntentCalled = newIntentCalled;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(payUrl);
    dest.writeString(stitchingId);
    dest.writeString(merchantId);
    dest.writeString(toolbarColor);
    // These two ints must stay after the four strings and in this order, to match the Parcel
    // constructor.
    dest.writeInt(browserLaunched ? 1 : 0);
    dest.writeInt(newIntentCalled ? 1 : 0);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Creator<BrowsingRequest> CREATOR = new Creator<BrowsingRequest>() {
    @Override
    public BrowsingRequest createFromParcel(Parcel in) {
      return new BrowsingRequest(in);
    }

    @Override
    public BrowsingRequest[] newArray(int size) {
      return new BrowsingRequest[size];
    }
  };
}
