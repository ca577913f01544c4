// Stand-in for CleverTap's CTPushNotificationListener: told the payload of a clicked CleverTap
// notification.
package com.clevertap.android.sdk.pushnotification;

import java.util.HashMap;

public interface CTPushNotificationListener {
  void onNotificationClickedPayloadReceived(HashMap<String, Object> payload);
}
