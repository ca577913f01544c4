/*
 * Robolectric tests drive an APayBridge whose BridgeComponents are test doubles: the callback
 * lambda, the start-activity lambda and the tracker each record into a queue or list. Each test
 * calls a bridge method, then checks what reached the callback, what was started and what the
 * tracker logged. Some results may arrive later or off the test thread, so they are read through a
 * blocking queue with a timeout, while starts are read directly. The startFails flag makes the
 * start lambda throw, which lets tests follow the bridge's failure paths.
 */
package `in`.dortarix.hyperapay

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.res.Resources
import authstate.AuthRequestState
import `in`.dortarix.hyper.core.BridgeComponents
import `in`.dortarix.hyper.core.TrackerInterface
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.SECONDS
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class APayBridgeTest {
    /**
     * Each delivery is the pair of callback name and result string; the blocking queue lets next()
     * wait for deliveries made on another thread.
     */
    private val calls = LinkedBlockingQueue<Pair<String?, String?>>()
    /**
     * Collects the description of every exception the tracker is given, so tests can tell which
     * failure path ran.
     */
    private val errors = LinkedBlockingQueue<String>()
    /**
     * Each start the bridge requests, as intent plus request code; it is filled synchronously
     * inside the start lambda.
     */
    private val started = mutableListOf<Pair<Intent, Int>>()
    /**
     * When true, the start lambda throws IllegalStateException "no activity found" before
     * recording anything, so started stays empty.
     */
    private var startFails = false
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val tracker = object : TrackerInterface {
        override fun trackLifecycle(category: String, level: String, subCategory: String, label: String, value: String) {}
        override fun trackAndLogException(tag: String, category: String, subCategory: String, label: String, description: String, e: Throwable) { errors.add(description) }
    }
    /**
     * Makes a fresh bridge on each call; the context defaults to the application, so only the
     * activity argument varies between cases.
     */
    private fun bridge(activity: Activity?, context: Context = this.activity.application) = APayBridge(BridgeComponents(context, activity, tracker,
        { cb, result -> calls.add(cb to result) }, { intent, code, _ -> if (startFails) error("no activity found"); started.add(intent to code) }))
    /**
     * Gives null after five seconds with no delivery, so a missing callback fails the next
     * assertEquals instead of hanging the test.
     */
    private fun next() = calls.poll(5, SECONDS)

    @Test
    fun chargeStartsUnder112AndItsResultGoesToTheCallback() {
        val bridge = bridge(activity)
        bridge.amazonPayProcessCharge("https://pay.example/charge?order=1", "S1", "cb")
        // The component name is cut to its last segment, so this checks that the charge opens
        // BrowsingActivity under request code 112.
        assertEquals("BrowsingActivity 112", started.single().let { "${it.first.component!!.shortClassName.substringAfterLast('.')} ${it.second}" })
        val result = Intent().putExtra("status", "SUCCESS").putExtra("transactionId", "t1").putExtra("orderTotalAmount", "10.00")
        // Code 112 is claimed (true), and its extras reach the callback as JSON in the order
        // status, transactionId, orderTotalAmount; the same data under 111 is not claimed.
        assertEquals(true, bridge.onActivityResult(112, Activity.RESULT_OK, result))
        assertEquals("cb" to """{"status":"SUCCESS","transactionId":"t1","orderTotalAmount":"10.00"}""", next())
        assertEquals(false, bridge.onActivityResult(111, Activity.RESULT_OK, result))
    }

    @Test
    fun chargeWithoutActivityOrUrlOrStartGivesNoCharge() {
        bridge(null).amazonPayProcessCharge("https://pay.example/charge", "S1", "cb1")
        // With no activity, the callback gets the empty object at once.
        assertEquals("cb1" to "{}", next())
        // With a null URL, nothing is started and cb2 gets nothing, because the next delivery read
        // is cb3's.
        bridge(activity).amazonPayProcessCharge(null, "S1", "cb2")
        startFails = true
        // When the start throws, the callback still gets an object with five empty fields, and the
        // tracker records one "Process Charge Exception".
        bridge(activity).amazonPayProcessCharge("https://pay.example/charge", null, "cb3")
        assertEquals(0, started.size)
        assertEquals("cb3" to """{"signature":"","status":"","transactionId":"","verificationOperationName":"","verificationParameters":""}""", next())
        assertEquals("Process Charge Exception", errors.single())
    }

    @Test
    fun linkStartsUnder111ThenGivesTheVerifierOfTheChallenge() {
        // Checks generateCodeChallenge against a fixed verifier and challenge pair before relying
        // on it below.
        assertEquals("rHShnhaSUFOc3HC35EYGhCrOGqNEyoZQlMG3viijSV8", APayUtils.generateCodeChallenge("dBjftJeZ4CVP-mJ0OeJwQp5PdFxuGRkLMyPSh5qYkkk"))
        val bridge = bridge(activity)
        bridge.linkAmazonPay("S1", "auth", "verifier")
        // The verifier is handed to the callback named by the third argument before anything else
        // is delivered.
        val verifier = next().let { assertEquals("verifier", it.first); it.second!! }
        assertEquals(111, started.single().second)
        // The started intent's AuthRequest carries the challenge computed from the returned
        // verifier, not the verifier itself.
        assertEquals(APayUtils.generateCodeChallenge(verifier), started[0].first.getParcelableExtra("AuthRequest", AuthRequestState::class.java)!!.codeChallenge)
        // The link status string reaches the callback named by linkAmazonPay's second argument
        // unchanged.
        bridge.duiAmazonLinkStatus("linked")
        assertEquals("auth" to "linked", next())

        bridge(null).linkAmazonPay("S1", "auth", "verifier")
        // Without an activity, the error text goes to the verifier callback.
        assertEquals("verifier" to "Activity Context is null", next())
        startFails = true
        bridge.linkAmazonPay(null, "auth2", "verifier2")
        // A failed start sends the thrown exception's toString to the auth callback, and no
        // verifier delivery comes before it.
        assertEquals("auth2" to "java.lang.IllegalStateException: no activity found", next())
    }

    @Test
    fun sdkIsThereOnlyWithAnApiKeyAtTheAssetsRoot() {
        // the test assets bring api_key.txt; the framework's assets stand for an app without one
        val noKey = bridge(activity, object : ContextWrapper(activity) { override fun getResources() = Resources.getSystem() })
        // checkAmazonApiKey answers directly, and checkAmazonSdk reports the same answer to the
        // callback as the string "false" or "true".
        assertEquals(false, noKey.checkAmazonApiKey())
        noKey.checkAmazonSdk("cb")
        assertEquals("cb" to "false", next())
        assertEquals(true, bridge(activity).checkAmazonApiKey())
        bridge(activity).checkAmazonSdk("cb")
        assertEquals("cb" to "true", next())
    }

    @Test
    fun initAndMetadataRunInTheBackground() {
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setResponseCode(500))
            // The bridge reads its config base URL from this property; the local server answers
            // 500, so the background init fails and logs "amazonPayInit exception".
            System.setProperty("apay.config.baseUrl", server.url("/").toString())
            bridge(activity).amazonPayInit()
            assertEquals("amazonPayInit exception", errors.poll(5, SECONDS))
            // Cleared inside use, before the server closes, so the setting does not reach the
            // calls below or later tests.
            System.clearProperty("apay.config.baseUrl")
        }
        bridge(activity).getAmazonpayPaymentMetadata("S1", "m1")
        // The metadata result is a JSON object whose MERCHANT_ID is the first argument.
        assertEquals("S1", next().let { assertEquals("m1", it.first); JSONObject(it.second!!)["MERCHANT_ID"] })
        bridge(null).getAmazonpayPaymentMetadata("S1", "m2")
        // Without an activity, the callback gets an empty string.
        assertEquals("m2" to "", next())
        // an activity without the app's resources cannot load the metadata role
        bridge(object : Activity() { override fun getResources() = Resources.getSystem() }).getAmazonpayPaymentMetadata("S1", "m3")
        assertEquals("m3" to "", next())
        // The init error was already taken from the queue, so the next error expected is the
        // metadata failure.
        assertEquals("Payment Metadata Exception", errors.poll(5, SECONDS))
    }
}
