/*
 * Exercises universal-link click tracking end to end against a local MockWebServer, which the SDK
 * reaches through the base URL system property. The dispatcher records each body posted to
 * /v1/sdk/track/click in a queue and answers with the current status field, so a test switches
 * between success and failure just by assigning status. Tests open activities with link intents or
 * call the handler and repository directly. They then block on the queue or poll the stored
 * clicks, because storing, sending and deleting happen on background jobs.
 */
package com.moengage.campaigns.core.internal.ulink

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.moengage.campaigns.core.internal.model.ulink.UniversalLinkClickDebugMetaData
import com.moengage.campaigns.core.internal.model.ulink.UniversalLinkClickMeta
import com.moengage.campaigns.core.internal.model.ulink.UniversalLinkClickMetaData
import com.moengage.campaigns.core.internal.model.ulink.UniversalLinkParams
import com.moengage.campaigns.core.internal.repository.CampaignsCoreRepository
import com.moengage.core.DataCenter
import com.moengage.core.internal.CoreInternalHelper
import com.moengage.core.internal.SdkInstanceManager
import com.moengage.core.internal.exception.NetworkRequestDisabledException
import com.moengage.core.internal.executor.Job
import com.moengage.core.internal.initialisation.InitConfig
import com.moengage.core.internal.model.AppMeta
import com.moengage.core.internal.model.InstanceMeta
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.meta.IntentMetaData
import com.moengage.core.internal.model.remoteconfig.RemoteConfig
import com.moengage.core.internal.notifier.state.SdkTrackingState
import com.moengage.core.internal.notifier.state.UserState
import com.moengage.core.internal.rest.ResponseFailure
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class UniversalLinkClickTest {

    /**
     * A fresh server per test instance, started in setUp and shut down in tearDown.
     */
    private val server = MockWebServer()
    /**
     * A blocking queue, so tests can wait with a timeout for each recorded click body.
     */
    private val clicks = LinkedBlockingQueue<String>()
    /**
     * Volatile because the dispatcher reads it on the server's thread while tests assign it on the
     * test thread.
     */
    @Volatile private var status = 200
    private lateinit var context: Context
    private lateinit var sdk: SdkInstance
    private lateinit var repository: CampaignsCoreRepository

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Requests to other paths get a default response and are not recorded, so the
                // queue holds only click syncs.
                if (request.path != "/v1/sdk/track/click") return MockResponse()
                // Status is read before the body is queued. Once a test has polled a body, the
                // response for it has already taken its code, so changing status afterwards cannot
                // alter that reply.
                val code = status
                clicks.add(request.body.readUtf8())
                return MockResponse().setResponseCode(code)
            }
        }
        server.start()
        // The SDK builds its request URLs from this root, so the property must be set before any
        // request. It is cleared in tearDown so later tests do not target a closed server.
        System.setProperty(DataCenter.BASE_URL_PROPERTY, server.url("/").toString())
        context = RuntimeEnvironment.getApplication()
        // Setup depends on a default instance already existing; the `!!` fails setup otherwise.
        sdk = SdkInstanceManager.defaultInstance!!
        repository = CampaignsCoreRepository.repository(sdk, context)
        // Empties stored clicks so each test starts from a clean table.
        repository.clearData()
    }

    @After
    fun tearDown() {
        server.shutdown()
        System.clearProperty(DataCenter.BASE_URL_PROPERTY)
    }

    /**
     * Returns an unstarted controller for a plain Activity launched with an ACTION_VIEW intent for
     * the link. Callers drive create, start and stop to trigger the SDK's lifecycle handling.
     */
    private fun open(link: String) =
        Robolectric.buildActivity(Activity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link)))

    /**
     * Reads up to 2000 stored clicks, well above the 102 rows used by the batch test.
     */
    private fun stored() = repository.getUniversalLinkClick(2000)

    /**
     * Checks every 20 ms and throws IllegalStateException once 5000 ms pass without the condition
     * holding.
     */
    private fun eventually(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met" }
            Thread.sleep(20)
        }
    }

    /**
     * Builds a click with id -1, the given moeq, optional retry meta and request id "r". Time
     * defaults to 1000.
     */
    private fun click(moeq: String, debugMeta: UniversalLinkClickDebugMetaData? = null, time: Long = 1000) =
        UniversalLinkClickMeta(-1, UniversalLinkParams(moeq), time, debugMeta, UniversalLinkClickMetaData("r"))

    /** Waits until the instance's serial jobs queued so far have run. */
    private fun drain() {
        val latch = CountDownLatch(1)
        sdk.taskHandler.submit(Job("TEST", false) { latch.countDown() })
        // The boolean from await is ignored, so a five-second timeout returns without failing the
        // test.
        latch.await(5, TimeUnit.SECONDS)
    }

    @Test
    fun `clicks on links with moeq are stored, sent and deleted once accepted`() {
        open("https://bk.in/deal?moeq=first").create()
        open("https://bk.in/deal?moeq=second").create()
        // Bodies are expected in the order the links were opened, each poll waiting up to five
        // seconds.
        val bodies = listOf(clicks.poll(5, TimeUnit.SECONDS), clicks.poll(5, TimeUnit.SECONDS))
        // Besides moeq, the body carries the configured app id.
        assertTrue(bodies.toString(), bodies[0].contains("\"moeq\":\"first\"") && bodies[0].contains("\"app_id\":\"YOUR_MOENGAGE_APP_ID\""))
        assertTrue(bodies[1].contains("\"moeq\":\"second\""))
        // Deletion after the 200 happens on a background job, hence the polling.
        eventually { stored().isEmpty() }
    }

    @Test
    fun `a refused click is kept with its retry meta, synced again on foreground and background`() {
        // Every click request now gets 500 until status is reset below.
        status = 500
        val activity = open("https://bk.in/deal?moeq=kept").create()
        assertTrue(clicks.poll(5, TimeUnit.SECONDS)!!.contains("kept"))
        // The failed send leaves the click stored with retry count 1, and the next line shows 500
        // as its only retry reason.
        eventually { stored().singleOrNull()?.debugMeta?.retryCount == 1 }
        assertEquals(JsonArray(listOf(JsonPrimitive(500))), stored().single().debugMeta!!.retryReason)
        // Starting the activity brings the app to foreground, which resends the stored click with
        // retry_count 1. That send fails again under 500.
        activity.start()
        assertTrue(clicks.poll(5, TimeUnit.SECONDS)!!.contains("\"retry_count\":1"))
        // Switched before stop so the background sync, which carries retry_count 2, succeeds and
        // the click is deleted.
        status = 200
        activity.stop()
        assertTrue(clicks.poll(5, TimeUnit.SECONDS)!!.contains("\"retry_count\":2"))
        eventually { stored().isEmpty() }
    }

    @Test
    fun `nothing is stored without moeq, for another instance or while data tracking is off`() {
        val handler = UniversalLinkClickHandler.getInstance(sdk)
        // A moeq that is only a space counts as absent, so nothing is stored.
        handler.handleIntent(context, IntentMetaData(Uri.parse("https://bk.in/deal?moeq=%20")))
        // A second instance with app id OTHER; its repository is checked for emptiness at the end.
        val other = SdkInstance(InstanceMeta("OTHER", false), InitConfig("OTHER", DataCenter.DATA_CENTER_1))
        UniversalLinkClickHandler.getInstance(other).handleIntent(context, IntentMetaData(Uri.parse("https://bk.in/?moeq=x")))
        // While data tracking is opted out, the link with moeq y is ignored.
        CoreInternalHelper.onSdkTrackingStateChange(context, sdk, SdkTrackingState.DATA_TRACKING_OPTED_OUT)
        handler.handleIntent(context, IntentMetaData(Uri.parse("https://bk.in/?moeq=y")))
        // Waits for jobs queued by the calls above, so the empty checks cannot pass merely because
        // storing had not run yet.
        drain()
        // Tracking is opted back in before the assertions, so a failing assertion does not leave
        // it off.
        CoreInternalHelper.onSdkTrackingStateChange(context, sdk, SdkTrackingState.DATA_TRACKING_OPTED_IN)
        assertTrue(stored().isEmpty() && clicks.isEmpty())
        assertTrue(CampaignsCoreRepository.repository(other, context).getUniversalLinkClick(10).isEmpty())
    }

    @Test
    fun `disabled sdk, data tracking opt-out and unregistered user clear the clicks, other states keep them`() {
        // Stores one click, applies the state change, and reports whether the table is empty
        // afterwards. Each clearing state is reverted right after its check so the next case
        // starts enabled, opted in and registered.
        fun clearedBy(change: () -> Unit): Boolean {
            repository.addUniversalLinkClick(click("c"))
            change()
            return stored().isEmpty()
        }
        assertTrue(clearedBy { CoreInternalHelper.onSdkTrackingStateChange(context, sdk, SdkTrackingState.SDK_DISABLED) })
        CoreInternalHelper.onSdkTrackingStateChange(context, sdk, SdkTrackingState.SDK_ENABLED)
        assertTrue(clearedBy { CoreInternalHelper.onSdkTrackingStateChange(context, sdk, SdkTrackingState.DATA_TRACKING_OPTED_OUT) })
        CoreInternalHelper.onSdkTrackingStateChange(context, sdk, SdkTrackingState.DATA_TRACKING_OPTED_IN)
        assertTrue(clearedBy { CoreInternalHelper.onUserStateChange(context, sdk, UserState.USER_UN_REGISTERED) })
        CoreInternalHelper.onUserStateChange(context, sdk, UserState.USER_REGISTERED)
        // LOGOUT_STARTED must keep the click, so the negated result must be true.
        assertTrue(!clearedBy { CoreInternalHelper.onUserStateChange(context, sdk, UserState.LOGOUT_STARTED) })
    }

    @Test
    fun `every pending click is sent in batches, and one failed 1000 times is dropped`() {
        // A click that has already failed 1000 times, with time 1 so it is older than the others
        // at 1000.
        repository.addUniversalLinkClick(click("old", UniversalLinkClickDebugMetaData(1000, JsonArray(listOf())), time = 1))
        // Adds 101 more pending clicks.
        repeat(101) { repository.addUniversalLinkClick(click("b$it")) }
        status = 500
        // Under 500 the old click is sent and, failing again, deleted. The other 101 stay with no
        // retry meta, showing that this run recorded no failure for them.
        UniversalLinkClickHandler.getInstance(sdk).syncUniversalLinkClickData(context)
        eventually { stored().size == 101 }
        assertTrue(clicks.poll(5, TimeUnit.SECONDS)!!.contains("old") && stored().all { it.debugMeta == null })
        status = 200
        // With 200 answers the second run sends and deletes the remaining 101.
        UniversalLinkClickHandler.getInstance(sdk).syncUniversalLinkClickData(context)
        eventually { stored().isEmpty() }
        // Exactly 101 bodies arrive in the second run; the old click's body was already polled out
        // above.
        assertEquals(101, clicks.size)
    }

    @Test
    fun `retry meta keeps the last five distinct codes and counts every failure`() {
        val handler = UniversalLinkClickHandler.getInstance(sdk)
        // Meta for four failures whose recorded codes are 1 to 5.
        val five = UniversalLinkClickDebugMetaData(4, JsonArray((1..5).map { JsonPrimitive(it) }))
        // A new code 6 raises the count to 5 and drops the oldest code 1, leaving 2 to 6.
        assertEquals(UniversalLinkClickDebugMetaData(5, JsonArray((2..6).map { JsonPrimitive(it) })), handler.getUpdatedDebugMeta(five, 6))
        // A repeated code 3 still raises the count to 5 but adds no entry, and code 1 is still
        // dropped, leaving 2, 3, 4, 5.
        assertEquals(UniversalLinkClickDebugMetaData(5, JsonArray((2..5).map { JsonPrimitive(it) })), handler.getUpdatedDebugMeta(five, 3))
        // With no earlier meta, the first failure starts at count 1 with its single code.
        assertEquals(UniversalLinkClickDebugMetaData(1, JsonArray(listOf(JsonPrimitive(-100)))), handler.getUpdatedDebugMeta(null, -100))
    }

    @Test
    fun `a disabled app refuses to store or sync, and an unreachable server is a -100 failure`() {
        // An instance whose remote config marks the app as disabled.
        val off = SdkInstance(InstanceMeta("OFF", false), InitConfig("OFF", DataCenter.DATA_CENTER_1), RemoteConfig(isAppEnabled = false))
        val offRepository = CampaignsCoreRepository.repository(off, context)
        // Both storing and syncing for the disabled app throw NetworkRequestDisabledException.
        assertTrue(runCatching { offRepository.addUniversalLinkClick(click("x")) }.exceptionOrNull() is NetworkRequestDisabledException)
        assertTrue(runCatching { offRepository.syncUniversalLinkClick(click("x"), AppMeta("1", 1)) }
            .exceptionOrNull() is NetworkRequestDisabledException)
        server.shutdown()
        // With the server shut down the connection fails, and the repository returns
        // ResponseFailure with code -100 and an empty body instead of throwing.
        val response = repository.syncUniversalLinkClick(click("y"), AppMeta("1", 1))
        assertEquals(ResponseFailure(-100, ""), response)
    }
}
