// Stand-in for CleverTap's CleverTapAPI: an instance exists when the manifest carries the account
// id and token; notification channels go through NotificationManager; a clicked notification's
// payload goes to the push notification listener.
package com.clevertap.android.sdk;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import com.clevertap.android.sdk.pushnotification.CTPushNotificationListener;
import java.util.HashMap;

/**
 * Gives one shared instance when the manifest holds account id and token, and hands
 * clicked-notification extras to the listener; in this stub a click is not recorded as an event,
 * unlike CleverTap.
 */
public class CleverTapAPI {

  private static CleverTapAPI defaultInstance;
  private CTPushNotificationListener pushNotificationListener;

  public static synchronized CleverTapAPI getDefaultInstance(Context context) {
    Bundle metaData;
    try {
      metaData = context.getPackageManager()
          .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
    } catch (PackageManager.NameNotFoundException e) {
      return null;
    }
    if (metaData == null || metaData.getString("CLEVERTAP_ACCOUNT_ID") == null
        || metaData.getString("CLEVERTAP_TOKEN") == null) {
      return null;
    }
    if (defaultInstance == null) {
      defaultInstance = new CleverTapAPI();
    }
    return defaultInstance;
  }

  public void setCTPushNotificationListener(CTPushNotificationListener listener) {
    pushNotificationListener = listener;
  }

  void pushNotificationClicked(Bundle extras) {
    if (pushNotificationListener == null) {
      return;
    }
    HashMap<String, Object> payload = new HashMap<>();
    for (String key : extras.keySet()) {
      Object value = extras.get(key);
      if (value != null) {
        payload.put(key, value);
      }
    }
    pushNotificationListener.onNotificationClickedPayloadReceived(payload);
  }

  public static void createNotificationChannelGroup(Context context, String groupId, CharSequence groupName) {
    context.getSystemService(NotificationManager.class)
        .createNotificationChannelGroup(new NotificationChannelGroup(groupId, groupName));
  }

  public static void createNotificationChannel(Context context, String channelId, CharSequence channelName,
      String channelDescription, int importance, String groupId, boolean showBadge) {
    NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
    channel.setDescription(channelDescription);
    channel.setGroup(groupId);
    channel.setShowBadge(showBadge);
    context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
  }
}
