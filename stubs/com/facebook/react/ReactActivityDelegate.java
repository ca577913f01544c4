// Stand-in for React Native's ReactActivityDelegate: loads the app as a root view holding the main
// component name and the launch options, and starts creating the React context.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import androidx.annotation.Nullable;

public class ReactActivityDelegate {

  private final Activity activity;
  private final @Nullable String mainComponentName;

  public ReactActivityDelegate(ReactActivity activity, @Nullable String mainComponentName) {
    this.activity = activity;
    this.mainComponentName = mainComponentName;
  }

  public @Nullable Bundle getLaunchOptions() {
    return null;
  }

  protected void onCreate(Bundle savedInstanceState) {
    loadApp(mainComponentName);
  }

  protected void loadApp(String appKey) {
    ReactRootView rootView = new ReactRootView(activity);
    rootView.startReactApplication(appKey, getLaunchOptions());
    activity.setContentView(rootView);
    ((ReactApplication) activity.getApplication()).getReactHost().start();
  }
}
