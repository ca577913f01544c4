/*
 * Starts the app's SDKs and bridges CleverTap notification clicks into React Native. onCreate
 * registers CleverTap's lifecycle callback, then configures MoEngage, loads native libraries and
 * the New Architecture entry point, creates a notification channel, and sets this Application as
 * CleverTap's push listener. A clicked-notification payload is emitted to JavaScript as
 * "CleverTapPushNotificationClicked", either right away or once the React context exists.
 * Receivers registered through this context get the not-exported flag on Android 14+.
 */
package `in`.burgerking.android

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.util.Log
import com.clevertap.android.sdk.ActivityLifecycleCallback
import com.clevertap.android.sdk.CleverTapAPI
import com.clevertap.android.sdk.pushnotification.CTPushNotificationListener
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactInstanceEventListener
import com.facebook.react.bridge.ReactContext
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactHost
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.facebook.react.soloader.OpenSourceMergedSoMapping
import com.facebook.soloader.SoLoader
import com.moengage.core.DataCenter
import com.moengage.core.MoEngage
import com.moengage.core.config.NotificationConfig
import com.moengage.react.MoEInitializer
import `in`.burgerking.android.CleverTap.CleverTapHelper
import io.invertase.firebase.app.ReactNativeFirebaseAppPackage

class MainApplication : Application(), ReactApplication, CTPushNotificationListener {


  companion object {
    /**
     * Set in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var mContext: Context
    private const val TAG = "CleverTapApplication"
  }

  /**
   * Built on first access from the autolinked package list plus the Firebase app package.
   */
  override val reactHost: ReactHost by lazy {
    val packages = PackageList(this).packages.apply {
      add(ReactNativeFirebaseAppPackage()) // ✅ add Firebase explicitly
    }

    DefaultReactHost.getDefaultReactHost(this, packages)
  }

  override fun onCreate()
  {
    // Called before super.onCreate so the callbacks are in place before any activity starts.
    ActivityLifecycleCallback.register(this);

    super.onCreate()
    mContext=this
    val moEngage =
      MoEngage
        .Builder(this, "YOUR_MOENGAGE_APP_ID",DataCenter.DATA_CENTER_3 )
        .configureNotificationMetaData(NotificationConfig(R.mipmap.ic_launcher_round,R.mipmap.ic_launcher_round))
    MoEInitializer.initializeDefaultInstance(applicationContext, moEngage)
    SoLoader.init(this, OpenSourceMergedSoMapping)
    // Load the native entry point for the New Architecture.
    DefaultNewArchitectureEntryPoint.load()
    //load clevertap additional configs
    try {
      // Register notification channel
      CleverTapHelper.createNotificationChannel(
        this,
        "burger_king_channel_id",
        "Sample Channel",
        "burger_king_group_id",
        "Sample Group"
      )

      // Set up CleverTap listener
      val cleverTap = CleverTapAPI.getDefaultInstance(this)
      // The safe call skips attaching the listener when no default instance is returned.
      cleverTap?.setCTPushNotificationListener(this)
    } catch (e: Exception) {
      Log.e(TAG, "CleverTap setup error: ${e.message}")
    }
    Log.d(TAG, "MainApplication initialized")

  }


  /**
   * The flag is added only when both the device and the app's target SDK are at least 34;
   * otherwise the two-argument call is used unchanged.
   */
  override fun registerReceiver(receiver: BroadcastReceiver?, filter: IntentFilter): Intent? {
    // Android 14+ requires an explicit export flag for receivers
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && applicationInfo.targetSdkVersion >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
      return super.registerReceiver(
        receiver,
        filter,
        Context.RECEIVER_NOT_EXPORTED
      )
    } else {
      return super.registerReceiver(receiver, filter)
    }
  }


  override fun onNotificationClickedPayloadReceived(payload: HashMap<String, Any>?) {
    Log.e(TAG, "onNotificationClickedPayloadReceived called")
    try {
      // A click can arrive before React Native has started, so there are two paths.
      val reactHost = (applicationContext as ReactApplication).reactHost

      val reactContext = reactHost.currentReactContext
      if (reactContext != null) {
        sendEvent("CleverTapPushNotificationClicked",CleverTapHelper.getWritableMapFromMap(payload),reactContext)
      } else {
        // This one-shot listener removes itself after the first context arrives, so later restarts
        // do not resend the payload.
        reactHost.addReactInstanceEventListener(object : ReactInstanceEventListener {
          override fun onReactContextInitialized(reactContext: ReactContext) {
            sendEvent("CleverTapPushNotificationClicked",CleverTapHelper.getWritableMapFromMap(payload),reactContext)
            reactHost.removeReactInstanceEventListener(this)
          }
        })
        // Starting the host creates the context that triggers the listener above.
        reactHost.start()
      }

    } catch (e: Throwable) {
      Log.e(TAG, "Error handling CleverTap payload: ${e.localizedMessage}")
    }
  }
  /**
   * Emits through RCTDeviceEventEmitter, which JavaScript DeviceEventEmitter subscribers receive;
   * errors are logged and not rethrown.
   */
  private fun sendEvent(eventName: String, params: Any?, reactContext: ReactContext) {
    try {
      reactContext
        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
        .emit(eventName, params)

      Log.d(TAG, "Sent event: $eventName")
    } catch (e: Throwable) {
      Log.e(TAG, "sendEvent error: ${e.localizedMessage}")
    }
  }
}
