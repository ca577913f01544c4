/*
 * Tests DortarixPaymentsServices directly. Every initiate and process overload, with or without an
 * activity or container, reaches the callback. Result events name the service exactly as given, or
 * empty when no service is set. With no payment page open, activity and permission results and the
 * delegate setters only log under HyperServices. The second test sets the dortarix.payments.url
 * property and checks how a tenant name selects the config and log URLs.
 */
package `in`.dortarix.payments

import android.content.Intent
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import `in`.dortarix.hypersdk.ui.ActivityLaunchDelegate
import `in`.dortarix.hypersdk.ui.IntentSenderDelegate
import `in`.dortarix.hypersdk.ui.RequestPermissionDelegate
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class DortarixPaymentsServicesTest {
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val got = mutableListOf<JSONObject>()
    private val callback = object : DortarixPaymentsCallbackAdapter() {
        override fun onEvent(data: JSONObject) { got.add(data) }
    }
    /**
     * The last HyperServices message, which carries the logs checked below.
     */
    private fun log() = ShadowLog.getLogsForTag("HyperServices").last().msg

    @Test
    fun everyFormReachesTheSdkAndEventsNameTheServiceAsGiven() {
        val services = DortarixPaymentsServices(activity, "client")
        services.initiate(activity, FrameLayout(activity), JSONObject().put("service", "hyperpay"), callback)
        services.initiate(activity, JSONObject(), callback)
        services.initiate(JSONObject().put("service", "in.dortarix.hyperpay"), callback)
        // Process calls take no callback, so their events go to the one given to initiate.
        services.process(activity, JSONObject().put("service", "upi"))
        services.process(activity, FrameLayout(activity), JSONObject())
        services.process(JSONObject().put("service", "in.dortarix.upi"))
        // Requests without a service give an event whose service is the empty string.
        assertEquals("initiate_result hyperpay, initiate_result , initiate_result in.dortarix.hyperpay, " +
            "process_result upi, process_result , process_result in.dortarix.upi", got.joinToString { "${it["event"]} ${it["service"]}" })
        assertEquals(true, services.isInitialised())

        services.onActivityResult(7, 0, Intent().putExtra("k", "v"))
        // Logged as code/result, then the extra keys in brackets.
        assertEquals("activity result 7/0 [k]: no payment page to take it", log())
        services.onRequestPermissionsResult(3, arrayOf("android.permission.CAMERA"), intArrayOf(0))
        // The permission names and grant results are logged as arrays.
        assertEquals("permission result 3 [android.permission.CAMERA] [0]: no payment page to take it", log())
        services.setActivityLaunchDelegate(object : ActivityLaunchDelegate {})
        services.setIntentSenderDelegate(object : IntentSenderDelegate {})
        services.setRequestPermissionDelegate(object : RequestPermissionDelegate {})
        // Each setter logs its kind followed by " delegate set"; the suffix is removed to compare
        // the three kinds in call order.
        assertEquals("activity launch, intent sender, request permission", ShadowLog.getLogsForTag("HyperServices")
            .takeLast(3).joinToString { it.msg.removeSuffix(" delegate set") })
        services.terminate(JSONObject())
        assertEquals(false, services.isInitialised())
        // getVersions is static and needs only a context.
        assertEquals("0.0.0-stand-in", DortarixPaymentsServices.getVersions(activity).getString("sdkVersion"))
        DortarixPaymentsServices(activity.application, "c2")
        DortarixPaymentsServices(activity, FrameLayout(activity), "c3")
        // The application-context and container constructors both log; substring(7, 9) takes the
        // two characters after "client ", so "client c2, ..." gives "c2".
        assertEquals(listOf("c2", "c3"), ShadowLog.getLogsForTag("HyperServices").takeLast(2).map { it.msg.substring(7, 9) })
    }

    @Test
    fun tenantIsChosenByNameIgnoringCaseElseDefault() {
        // Sets the base URL for tenants; finally clears it even when an assertion fails.
        System.setProperty("dortarix.payments.url", "http://127.0.0.1:8080/")
        try {
            // The name is matched ignoring case and lowered, so "jp_GLOBAL" gives jp_global and
            // "Dortarix" gives dortarix; empty or unknown names such as "acme" give default.
            for ((name, tenant) in listOf("jp_GLOBAL" to "jp_global", "Dortarix" to "dortarix", "" to "default", "acme" to "default")) {
                DortarixPaymentsServices(activity, name, "c")
                val base = "http://127.0.0.1:8080/$tenant"
                assertEquals("client c, tenant $tenant, config $base/release-config.json, logs " +
                    JSONObject().put("prod", "$base/logs").put("sandbox", "$base/sandbox/logs"), log())
            }
            DortarixPaymentsServices.preFetch(activity, JSONObject())
            // preFetch without a tenant uses the default tenant's config URL and logs that nothing
            // was downloaded.
            assertEquals(true, log().endsWith("tenant default, config http://127.0.0.1:8080/default/release-config.json, nothing downloaded"))
        } finally {
            System.clearProperty("dortarix.payments.url")
        }
    }
}
