// Stand-in for React Native's ReactRootView: a plain view that holds the main component name and
// the properties the app was started with (there is no renderer to draw the component).
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;
import androidx.annotation.Nullable;

public class ReactRootView extends FrameLayout {

  private String jsModuleName;
  private @Nullable Bundle appProperties;

  public ReactRootView(Context context) {
    super(context);
  }

  public void startReactApplication(String moduleName, @Nullable Bundle initialProperties) {
    jsModuleName = moduleName;
    appProperties = initialProperties;
  }

  public String getJSModuleName() {
    return jsModuleName;
  }

  public @Nullable Bundle getAppProperties() {
    return appProperties;
  }
}
