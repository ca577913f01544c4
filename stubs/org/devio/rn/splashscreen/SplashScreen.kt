// Stand-in for react-native-splash-screen's SplashScreen: show() puts the app's launch_screen
// layout in a full-screen dialog over the activity.
package org.devio.rn.splashscreen

import android.app.Activity
import android.app.Dialog

object SplashScreen {
  @JvmStatic
  fun show(activity: Activity) {
    activity.runOnUiThread {
      if (!activity.isFinishing) {
        val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        dialog.setContentView(
          activity.resources.getIdentifier("launch_screen", "layout", activity.packageName))
        dialog.setCancelable(false)
        dialog.show()
      }
    }
  }
}
