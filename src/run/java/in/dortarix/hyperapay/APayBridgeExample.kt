/*
 * Drives APayBridge from the command line under Robolectric. main accepts two or three arguments,
 * where the third may only be no-activity, passes them through a system property and exits with 0,
 * 1 or 2. The test gives the bridge a printing tracker, a JavaScript callback that prints and
 * releases a semaphore, and a starter that forwards to the activity. It serves Amazon Pay's config
 * from a MockWebServer, then runs init, the SDK check, metadata, a charge and a link, answering
 * each started screen with RESULT_CANCELED.
 */
package `in`.dortarix.hyperapay

import android.app.Activity
import `in`.dortarix.hyper.core.BridgeComponents
import `in`.dortarix.hyper.core.TrackerInterface
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit.SECONDS
import kotlin.system.exitProcess
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Example: plays the payments SDK's web view hosting APayBridge: hands it its components, calls its
 * JavaScript methods, prints each JavaScript callback and starts what the bridge asks for on its
 * activity (Robolectric hosts it). Amazon Pay's config comes from a server on this machine.
 * Args: <sellerId> <payment URL | null> [no-activity]
 */
object APayBridgeExample {
    @JvmStatic
    fun main(args: Array<String>) {
        if (args.size !in 2..3 || args.size == 3 && args[2] != "no-activity") {
            System.err.println("usage: APayBridgeExample <sellerId> <paymentUrl|null> [no-activity]")
            exitProcess(2)
        }
        System.setProperty("apay.example.args", args.joinToString("\n"))
        val result = JUnitCore().run(WebView::class.java)
        result.failures.forEach { System.err.println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }

    @RunWith(RobolectricTestRunner::class)
    class WebView {
        /**
         * Starts with no permits; each JavaScript callback releases one, so the test can wait for
         * the answers that arrive asynchronously.
         */
        private val answered = Semaphore(0)

        @Test
        fun run() {
            val args = System.getProperty("apay.example.args").split("\n")
            val url = args[1].takeIf { it != "null" }
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            val tracker = object : TrackerInterface {
                override fun trackLifecycle(category: String, level: String, subCategory: String, label: String, value: String) =
                    println("tracked: $label $value")
                override fun trackAndLogException(tag: String, category: String, subCategory: String, label: String, description: String, e: Throwable) =
                    println("tracked failure: $description: $e")
            }
            // With the no-activity argument the bridge gets null in place of the activity.
            val bridge = APayBridge(BridgeComponents(activity.application, activity.takeIf { args.size == 2 }, tracker,
                { cb, result -> println("JavaScript callback $cb($result)"); answered.release() },
                { intent, code, options -> println("starting ${intent.component?.className} for result $code, options $options")
                    activity.startActivityForResult(intent, code, options) }))

            val config = MockWebServer()
            config.enqueue(MockResponse().setBody("""{"isSuperSDKEnabled":false}"""))
            // Set before amazonPayInit so that init's config request reaches the mock server,
            // which answers once with isSuperSDKEnabled false.
            System.setProperty("apay.config.baseUrl", config.url("/").toString())
            bridge.amazonPayInit()
            // takeRequest returns null if no request arrives within 5 seconds, and then nothing is
            // printed.
            config.takeRequest(5, SECONDS)?.let { println("init asked this machine for Amazon Pay's config: ${it.path}") }
            bridge.checkAmazonSdk("sdkCb")
            bridge.getAmazonpayPaymentMetadata(args[0], "metadataCb")
            // Waits up to 5 seconds for the sdkCb and metadataCb answers; the result is ignored,
            // so the run goes on even if one never comes.
            answered.tryAcquire(2, 5, SECONDS)

            bridge.amazonPayProcessCharge(url, args[0], "chargeCb")
            // nextStartedActivityForResult removes the start it returns, so the check after
            // linkAmazonPay sees only the link's screen.
            shadowOf(activity).nextStartedActivityForResult?.let {
                println("the charge screen closes without a result (the user backed out)")
                bridge.onActivityResult(it.requestCode, Activity.RESULT_CANCELED, null)
            } ?: println("no charge screen started")
            bridge.linkAmazonPay(args[0], "linkCb", "verifierCb")
            shadowOf(activity).nextStartedActivityForResult?.let {
                println("link result ${it.requestCode} handled by the bridge: ${bridge.onActivityResult(it.requestCode, Activity.RESULT_CANCELED, null)}")
            }
        }
    }
}
