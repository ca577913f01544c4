/*
 * Tests DortarixPaymentsServiceHolder, whose sdkServices, sdkCallback and events are companion
 * fields that every holder shares, so reset() clears them before each test. Holders are built with
 * and without a callback and send requests. The recording callback then shows which events arrive
 * and in what order, and ShadowLog shows what was logged under HyperServices. Events raised while
 * no callback is set wait in events and are delivered, in order, once a constructor or setCallback
 * supplies one.
 */
package `in`.dortarix.payments

import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class DortarixPaymentsServiceHolderTest {
    /**
     * Every event the shared callback received, in arrival order.
     */
    private val got = mutableListOf<JSONObject>()
    private val view = View(activity())
    private val callback = object : DortarixPaymentsCallbackAdapter() {
        override fun onEvent(data: JSONObject) { got.add(data) }
        // Gives the view only for HEADER and null for other types, so results fetched through any
        // holder can be told apart.
        override fun getMerchantView(viewGroup: android.view.ViewGroup?, type: DortarixPaymentsMerchantViewType?) =
            view.takeIf { type == DortarixPaymentsMerchantViewType.HEADER }
    }
    private fun activity() = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private fun request(id: String) = JSONObject().put("requestId", id).put("service", "hyperpay")
    /**
     * The last HyperServices message; construction and preFetch both log there.
     */
    private fun log() = ShadowLog.getLogsForTag("HyperServices").last().msg

    @Before
    fun reset() {
        DortarixPaymentsServiceHolder.sdkServices = null
        DortarixPaymentsServiceHolder.sdkCallback = null
        DortarixPaymentsServiceHolder.events.clear()
    }

    @Test
    fun holdersShareServicesAndQueuedEventsReachTheCallback() {
        val first = DortarixPaymentsServiceHolder(activity(), "client-1")
        // A holder built without a tenant logs the default tenant.
        assertEquals(true, log().startsWith("client client-1, tenant default,"))
        assertEquals(false, first.isInitialised())
        val initiate = request("r1")
        first.initiate(initiate)
        // initiate rewrites the short service name inside the caller's own JSON object.
        assertEquals("in.dortarix.hyperpay", initiate.getString("service"))
        first.process(request("r2"))
        val second = DortarixPaymentsServiceHolder(activity(), callback, "client-2")
        // A second holder reuses the services the first one made.
        assertSame(first.getSdkServices(), second.getSdkServices())
        // Both events came before any callback and were delivered in order when the second holder
        // set one; they name the service as it was passed in.
        assertEquals(listOf("initiate_result/r1/hyperpay", "process_result/r2/hyperpay"),
            got.map { "${it["event"]}/${it["requestId"]}/${it["service"]}" })
        // Initialisation is shared state, so it shows through every holder.
        assertEquals(true, second.isInitialised())

        second.process(FrameLayout(activity()), request("r3"))
        assertEquals("r3", got.last()["requestId"])
        // These Boolean queries come back as null when no services exist, and as a value
        // otherwise.
        assertEquals(false, second.onBackPressed())
        second.resetActivity()
        // The first holder never got a callback, yet it answers through the shared one the second
        // holder set.
        assertSame(view, first.getMerchantView(null, DortarixPaymentsMerchantViewType.HEADER))
        assertNull(first.getMerchantView(null, DortarixPaymentsMerchantViewType.FOOTER))
        val other = mutableListOf<JSONObject>()
        // setCallback replaces the shared callback, so later events reach only the new one.
        first.setCallback(object : DortarixPaymentsCallbackAdapter() { override fun onEvent(data: JSONObject) { other.add(data) } })
        first.process(request("r4"))
        assertEquals("r4", other.single()["requestId"])
        first.terminate()
        assertEquals(false, first.isInitialised())
        first.preFetch(activity(), JSONObject().put("service", "in.dortarix.hyperpay"))
        assertEquals(true, log().startsWith("preFetch in.dortarix.hyperpay"))
    }

    @Test
    fun withoutPayloadContainerOrServicesNothingHappens() {
        val holder = DortarixPaymentsServiceHolder(activity(), callback, "client")
        // A null payload or container produces no event.
        holder.initiate(null); holder.process(null); holder.process(null, request("r1"))
        // With the shared services cleared, each call does nothing and both queries return null.
        DortarixPaymentsServiceHolder.sdkServices = null
        holder.initiate(request("r2")); holder.terminate()
        assertNull(holder.isInitialised())
        assertNull(holder.onBackPressed())
        assertEquals(0, got.size)
    }

    @Test
    fun queuedEventsReachTheCallbackInOrderOnceOneIsSet() {
        val holder = DortarixPaymentsServiceHolder(activity(), "client")
        holder.onEvent(JSONObject().put("n", 1))
        holder.setCallback(callback)
        holder.onEvent(JSONObject().put("n", 2))
        // Clearing the callback directly sends event 3 to the queue; the new holder below flushes
        // it after 1 and 2.
        DortarixPaymentsServiceHolder.sdkCallback = null
        holder.onEvent(JSONObject().put("n", 3))
        DortarixPaymentsServiceHolder(activity(), callback, "client")
        assertEquals(listOf(1, 2, 3), got.map { it["n"] })
    }
}
