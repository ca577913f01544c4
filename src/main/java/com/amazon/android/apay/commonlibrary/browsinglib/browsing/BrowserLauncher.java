package com.amazon.android.apay.commonlibrary.browsinglib.browsing;

import android.content.Context;

import com.amazon.android.apay.commonlibrary.browsinglib.model.BrowsingRequest;
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayError;

/**
 * <p>Opens the pay URL of a <code>BrowsingRequest</code> in one kind of browser</p>
 */
public abstract class BrowserLauncher {

  protected final Context context;

  protected BrowserLauncher(Context context) {
    this.context = context;
  }

  /**
   * @throws AmazonPayError when the browser could not be started
   */
  public abstract void launch(BrowsingRequest request) throws AmazonPayError;
}
