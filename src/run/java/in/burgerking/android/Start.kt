// The start: runs the app under Robolectric. MainApplication starts from the manifest and, as Android
// does, the manifest's startup provider is created; then MainActivity is launched with the command
// line's key=value pairs as string extras; prints the main component, its launch options, what the app
// emitted to JavaScript and the app's own log, then sends the app to the background and prints the
// state of the background push amp sync.
package `in`.burgerking.android

import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import androidx.startup.InitializationProvider
import androidx.work.WorkManager
import com.facebook.react.ReactRootView
import com.moengage.pushamp.internal.TAG_BACKGROUND_DATA_SYNC_WORKER
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.Request
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class Start {

  @Test
  fun start() {
    val app = RuntimeEnvironment.getApplication()
    // Robolectric creates no manifest provider; Android creates this one at process start.
    Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
    val intent = Intent(app, MainActivity::class.java)
    for (arg in System.getProperty(EXTRAS, "").split("\n").filter { it.isNotEmpty() }) {
      intent.putExtra(arg.substringBefore("="), arg.substringAfter("=", ""))
    }
    val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    val activity = controller.get()
    shadowOf(Looper.getMainLooper()).idle()

    val root = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ReactRootView
    println("Main component: ${root.jsModuleName}")
    val options = root.appProperties
    println("Launch options: " + options?.keySet()?.joinToString { "$it=${options.get(it)}" })
    val emitted = ShadowLog.getLogsForTag("RCTDeviceEventEmitter")
    println("Emitted to JavaScript:" + if (emitted.isEmpty()) " nothing" else "")
    emitted.forEach { println("  ${it.msg}") }
    println("App log:")
    ShadowLog.getLogs().filter { it.tag == activity.TAG || it.tag == "CleverTapApplication" }
      .forEach { println("  ${it.tag}: ${it.msg}") }

    controller.pause().stop()
    val sync = WorkManager.getInstance(app).getWorkInfosForUniqueWork(TAG_BACKGROUND_DATA_SYNC_WORKER).get()
    println("Background push amp sync: " + (sync.firstOrNull()?.state ?: "not scheduled"))
  }

  companion object {
    private const val EXTRAS = "start.extras"

    @JvmStatic
    fun main(args: Array<String>) {
      System.setProperty(EXTRAS, args.joinToString("\n"))
      val result = JUnitCore().run(Request.method(Start::class.java, "start"))
      result.failures.forEach { System.err.println(it.trace) }
      exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
  }
}
