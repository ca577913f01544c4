/*
 * Checks what MainApplication sets up at start and how it forwards push clicks to JavaScript.
 * Robolectric creates the application before each test, so the MoEngage default instance and the
 * notification channel already exist when the tests read them. Emitted events are observed as log
 * lines under the RCTDeviceEventEmitter tag, each formatted as event name then payload. Other
 * tests cover click emission with React started or still pending, string conversion in
 * CleverTapHelper, and receiver export flags by target SDK.
 */
package `in`.burgerking.android

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import com.moengage.core.DataCenter
import com.moengage.core.MoEAppStateHelper
import com.moengage.core.internal.SdkInstanceManager
import `in`.burgerking.android.CleverTap.CleverTapHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MainApplicationTest {
  /**
   * A getter, so each access returns the current test's application.
   */
  private val app get() = RuntimeEnvironment.getApplication() as MainApplication
  private fun emitted() = ShadowLog.getLogsForTag("RCTDeviceEventEmitter").map { it.msg }

  @Test
  fun startInitialisesMoEngageAndCreatesTheNotificationChannel() {
    val config = SdkInstanceManager.defaultInstance!!.initConfig
    assertEquals("YOUR_MOENGAGE_APP_ID", config.appId)
    assertEquals(DataCenter.DATA_CENTER_3, config.dataCenter)
    assertEquals(R.mipmap.ic_launcher_round, config.push.meta.smallIcon)
    // After setup the app counts as foreground, and pause then stop move it to background.
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup()
    assertFalse(MoEAppStateHelper.isAppBackground())
    activity.pause().stop()
    assertTrue(MoEAppStateHelper.isAppBackground())

    val manager = app.getSystemService(NotificationManager::class.java)
    // The channel and its group were created at application start, so they are read without any
    // setup here.
    val channel = manager.getNotificationChannel("burger_king_channel_id")
    assertEquals("Sample Channel", channel.name)
    assertEquals(NotificationManager.IMPORTANCE_MAX, channel.importance)
    assertEquals("burger_king_group_id", channel.group)
    assertEquals("This is Burger King notification channel.", channel.description)
    assertEquals("Sample Group", manager.getNotificationChannelGroup("burger_king_group_id").name)
  }

  @Test
  fun notificationClickIsEmittedAtOnceWhenReactIsUp() {
    Robolectric.buildActivity(MainActivity::class.java).setup()
    // Runs work posted to the main looper after the first activity's setup, so the later push
    // click is emitted immediately.
    shadowOf(Looper.getMainLooper()).idle()
    // The wzrk_id extra marks the launch as a push click, and the extras form the emitted payload.
    val fromPush = Intent(app, MainActivity::class.java).putExtra("wzrk_id", "campaign-1")
    Robolectric.buildActivity(MainActivity::class.java, fromPush).create()
    assertEquals(listOf("CleverTapPushNotificationClicked {wzrk_id=campaign-1}"), emitted())
  }

  @Test
  fun notificationClickBeforeReactIsUpWaitsForTheContext() {
    // With no activity started yet nothing is emitted. Idling the main looper later delivers the
    // held click.
    app.onNotificationClickedPayloadReceived(hashMapOf("n" to 5))
    assertEquals(emptyList<String>(), emitted())
    shadowOf(Looper.getMainLooper()).idle()
    assertEquals(listOf("CleverTapPushNotificationClicked {n=5}"), emitted())
  }

  @Test
  fun payloadValuesReachJavaScriptAsStrings() {
    // A null map yields an empty map.
    assertEquals(emptyMap<String, String>(), CleverTapHelper.getWritableMapFromMap(null))
    // The number 5 becomes "5" and the nested map becomes its JSON text.
    assertEquals(
      mapOf("n" to "5", "o" to """{"x":1}"""),
      CleverTapHelper.getWritableMapFromMap(mapOf("n" to 5, "o" to mapOf("x" to 1))))
  }

  @Test
  fun receiversAreNotExportedWhenTargetingSdk34() {
    val receiver = object : BroadcastReceiver() {
      override fun onReceive(context: Context?, intent: Intent?) {}
    }
    // Registered under the app's starting target SDK, which the test expects to give
    // RECEIVER_NOT_EXPORTED. After lowering the target to 33, the next registration gets flags 0.
    app.registerReceiver(receiver, IntentFilter("target-34"))
    app.applicationInfo.targetSdkVersion = 33
    app.registerReceiver(receiver, IntentFilter("target-33"))
    // Maps each registered receiver's first action to the flags it was registered with.
    val flags = shadowOf(app).registeredReceivers.associate { it.intentFilter.getAction(0) to it.flags }
    assertEquals(Context.RECEIVER_NOT_EXPORTED, flags["target-34"])
    assertEquals(0, flags["target-33"])
  }
}
