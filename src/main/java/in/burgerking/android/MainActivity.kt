/*
 * Hosts the React Native root component and builds its launch props from the starting intent's
 * extras. onCreate shows the splash screen, discards saved state and publishes the instance in the
 * companion's mActivity, which onDestroy clears only while it still points at this instance.
 * Permission results go to HyperSdkReactModule after the normal handling. onNewIntent replaces the
 * activity intent, so later reads see the newest one. getLaunchOptions scans every extra, keeps a
 * clickCustomPayload value in customPayload and hands it to JavaScript as SMTcustomPayload.
 */
package `in`.burgerking.android

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint.fabricEnabled
import com.facebook.react.defaults.DefaultReactActivityDelegate
import `in`.dortarix.hypersdkreact.HyperSdkReactModule
import org.devio.rn.splashscreen.SplashScreen
import org.json.JSONObject

class MainActivity : ReactActivity() {

  val TAG = "MainActivity"
  /**
   * Sent as SMTcustomPayload. It is overwritten only when a clickCustomPayload extra holds a
   * non-null string, so otherwise it keeps its earlier value, starting with "No Data".
   */
  var customPayload = "No Data"

  companion object {
    /**
     * The most recently created instance, until it is destroyed; null before any onCreate.
     */
    var mActivity: Activity? = null
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    SplashScreen.show(this);

    // Saved state is dropped on purpose.
    super.onCreate(null)
    mActivity = this

  }

  override fun onDestroy() {
    super.onDestroy()
    // The identity check stops this instance from clearing a newer instance that was created
    // before this one was destroyed.
    if (mActivity === this) mActivity = null
  }

  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    setIntent(intent)
  }

  override fun onRequestPermissionsResult(
    requestCode: Int,
    permissions: Array<String>,
    grantResults: IntArray
  ) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    HyperSdkReactModule.onRequestPermissionsResult(requestCode, permissions, grantResults)
  }

  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  override fun getMainComponentName(): String = "burgerking"

  /**
   * Returns the instance of the [ReactActivityDelegate]. We use [DefaultReactActivityDelegate]
   * which allows you to enable New Architecture with a single boolean flags [fabricEnabled]
   */
  override fun createReactActivityDelegate(): ReactActivityDelegate {
    return object : DefaultReactActivityDelegate(
      this,
      mainComponentName,
      fabricEnabled
    ) {

      override fun getLaunchOptions(): Bundle {
        val initialProps = Bundle()

        try {
          val intent = intent
          if (intent != null) {
            val extras = intent.extras
            if (extras != null) {
              for (key in extras.keySet()) {
                // Bundle.getString returns null for extras that are not strings, so those keys log
                // null and are never used.
                val value = extras.getString(key)
                Log.e(TAG, "$key : $value")
                // Keys match case-insensitively, so ClickCustomPayload also counts, and a null
                // value keeps the current payload.
                if (key.equals("clickCustomPayload", ignoreCase = true)) {
                  customPayload = value ?: customPayload
                } else if (key.equals("jsonData", ignoreCase = true)) {
                  if (!value.isNullOrEmpty()) {
                    try {
                      val json = JSONObject(value)
                      val dataObj = json.optJSONObject("data")
                      // The trid is only logged, and it is null when there is no data object.
                      // Malformed JSON is caught here, so the loop carries on with the next key.
                      val trid = dataObj?.optString("trid")
                      Log.d(TAG, "Transaction ID: $trid")
                    } catch (e: Exception) {
                      Log.e(TAG, "JSON parse error: ${e.message}")
                    }
                  }
                }
              }
            }
          }
        } catch (e: Exception) {
          Log.e(TAG, "Error parsing launch extras: ${e.message}")
        }

        // This is always set, so JavaScript receives a string even when there is no intent or no
        // extras.
        initialProps.putString("SMTcustomPayload", customPayload)
        return initialProps
      }
    }
  }
}
