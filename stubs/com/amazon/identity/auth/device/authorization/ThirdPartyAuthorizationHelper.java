// Stand-in for Login with Amazon (the sign-in service Amazon Pay uses; no registry here serves it):
// opens the sign-in page and notes that this process has started a sign-in.
package com.amazon.identity.auth.device.authorization;

import android.content.Context;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;

public final class ThirdPartyAuthorizationHelper {

    public static volatile ServiceConnectionState serviceStatus = ServiceConnectionState.UNINITIATED;

    private ThirdPartyAuthorizationHelper() {
    }

    public static void openSignIn(Context context, CustomTabsIntent customTabsIntent, Uri url) {
        serviceStatus = ServiceConnectionState.INITIATED;
        customTabsIntent.launchUrl(context, url);
    }
}
