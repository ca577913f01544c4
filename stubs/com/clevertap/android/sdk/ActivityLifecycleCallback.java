// Stand-in for CleverTap's ActivityLifecycleCallback: watches the app's activities; one opened from
// a CleverTap notification (an extra whose key starts with "wzrk_") hands its extras to CleverTap.
package com.clevertap.android.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Registers activity callbacks that hand a notification-opened activity's extras to CleverTap;
 * resume and pause do nothing in this stub, unlike CleverTap, which tracks sessions through them.
 */
public class ActivityLifecycleCallback {

  public static synchronized void register(Application application) {
    application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
      @Override
      public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Bundle extras = activity.getIntent() == null ? null : activity.getIntent().getExtras();
        if (extras == null) {
          return;
        }
        for (String key : extras.keySet()) {
          if (key.startsWith("wzrk_")) {
            CleverTapAPI cleverTap = CleverTapAPI.getDefaultInstance(activity);
            if (cleverTap != null) {
              cleverTap.pushNotificationClicked(extras);
            }
            return;
          }
        }
      }

      @Override public void onActivityStarted(Activity activity) {}
      @Override public void onActivityResumed(Activity activity) {}
      @Override public void onActivityPaused(Activity activity) {}
      @Override public void onActivityStopped(Activity activity) {}
      @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
      @Override public void onActivityDestroyed(Activity activity) {}
    });
  }
}
