/*
 * Checks MainActivity's startup and intent handling under Robolectric. launch adds string extras
 * to an intent and drives the activity through setup. root takes the first child of the content
 * view as the ReactRootView, and payload reads its SMTcustomPayload launch property. Tests cover
 * the splash dialog, the module name, the payload fallback, jsonData parsing and its errors seen
 * through logs, new intents, and forwarding permission results to a held payments service.
 */
package `in`.burgerking.android

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.view.ViewGroup
import com.facebook.react.ReactRootView
import `in`.dortarix.payments.DortarixPaymentsServiceHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
  private fun launch(vararg extras: Pair<String, String>): ActivityController<MainActivity> {
    val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
    extras.forEach { intent.putExtra(it.first, it.second) }
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
  }
  private fun root(activity: Activity) =
    activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ReactRootView
  private fun payload(activity: Activity) = root(activity).appProperties!!.getString("SMTcustomPayload")
  private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

  @Test
  fun launchShowsTheSplashAndLoadsBurgerkingWithThePayload() {
    // This test passes the extra as ClickCustomPayload while others use clickCustomPayload; both
    // end up in SMTcustomPayload.
    val activity = launch("ClickCustomPayload" to "offer-42").get()
    val splash = ShadowDialog.getLatestDialog()
    assertTrue(splash.isShowing)
    // The splash dialog's content holds exactly one view.
    assertEquals(1, splash.findViewById<ViewGroup>(android.R.id.content).childCount)
    assertEquals("burgerking", root(activity).jsModuleName)
    assertEquals("offer-42", payload(activity))
  }

  @Test
  fun launchOptionsFallBackToNoDataAndSurviveBadJson() {
    // With no extras the payload is the string "No Data".
    assertEquals("No Data", payload(launch().get()))
    launch("jsonData" to """{"data":{"trid":"T-9"}}""")
    // A valid jsonData logs its data.trid as the transaction id.
    assertTrue(logs("MainActivity").contains("Transaction ID: T-9"))

    val activity = launch("jsonData" to "{not json", "clickCustomPayload" to "offer-7").get()
    // Malformed jsonData is logged as a parse error, and the other extra still reaches the
    // payload.
    assertTrue(logs("MainActivity").any { it.startsWith("JSON parse error") })
    assertEquals("offer-7", payload(activity))
  }

  @Test
  fun newIntentGivesLaterLaunchOptionsItsExtras() {
    val controller = launch("clickCustomPayload" to "first")
    // launchOptions read after newIntent come from the new intent's extras.
    controller.newIntent(Intent().putExtra("clickCustomPayload", "second"))
    val options = controller.get().reactActivityDelegate.launchOptions!!
    assertEquals("second", options.getString("SMTcustomPayload"))
  }

  @Test
  fun permissionResultsReachTheHeldPaymentsServicesWhenThereAreAny() {
    // Clears the static holder, so the first result finds no services.
    DortarixPaymentsServiceHolder.sdkServices = null
    val activity = launch().get()
    val camera = arrayOf("android.permission.CAMERA")
    // Nothing is held yet, so request 1 logs no result.
    activity.onRequestPermissionsResult(1, camera, intArrayOf(PackageManager.PERMISSION_DENIED))
    DortarixPaymentsServiceHolder(activity, "client-1")
    // After a holder is constructed, request 2 is logged under HyperServices.
    activity.onRequestPermissionsResult(2, camera, intArrayOf(PackageManager.PERMISSION_GRANTED))
    val results = logs("HyperServices").filter { it.startsWith("permission result") }
    assertEquals(1, results.size)
    // The log line lists the request code, the permissions and the grant results; 0 is
    // PERMISSION_GRANTED.
    assertTrue(results[0].startsWith("permission result 2 [android.permission.CAMERA] [0]"))
  }
}
