// Stand-in for React Native's DefaultReactActivityDelegate: the activity delegate of a New
// Architecture app. fabricEnabled picks the renderer in React Native; there is no renderer on the
// JVM, so the app loads the same root view either way.
package com.facebook.react.defaults;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;

public class DefaultReactActivityDelegate extends ReactActivityDelegate {

  public DefaultReactActivityDelegate(
      ReactActivity activity, String mainComponentName, boolean fabricEnabled) {
    super(activity, mainComponentName);
  }
}
