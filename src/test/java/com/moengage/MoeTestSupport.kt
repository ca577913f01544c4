/*
 * Shared helpers for the SDK tests. newInstance builds and registers an SdkInstance, and
 * FakeDataCenter stands a MockWebServer in for the data center by overriding the base URL system
 * property. waitUntil polls a condition, and shown lists the active notifications tagged with an
 * app id. Every FakeDataCenter must be closed so the property is restored and the server stopped.
 */
package com.moengage

import android.app.NotificationManager
import android.content.Context
import com.moengage.core.DataCenter
import com.moengage.core.config.*
import com.moengage.core.internal.SdkInstanceManager
import com.moengage.core.internal.initialisation.InitConfig
import com.moengage.core.internal.model.*
import com.moengage.core.internal.model.remoteconfig.RemoteConfig
import okhttp3.mockwebserver.*
import java.util.concurrent.CopyOnWriteArrayList

/** Instances and caches live as long as the JVM, so each test uses app ids of its own. */
fun newInstance(appId: String, remoteConfig: RemoteConfig = RemoteConfig(), jwt: Boolean = false) =
    SdkInstance(InstanceMeta(appId, false), InitConfig(appId, DataCenter.DATA_CENTER_1).apply {
        // The jwt flag goes straight into the network authorization config.
        networkRequestConfig = NetworkRequestConfig(NetworkAuthorizationConfig(jwt))
    }, remoteConfig).also { SdkInstanceManager.addInstance(it) }

/** A local data center answering push amp syncs by app id (MOE-APPKEY), all else with "{}". */
class FakeDataCenter : Dispatcher() {
    /**
     * Canned responses keyed by the MOE-APPKEY header value.
     */
    val answers = mutableMapOf<String, MockResponse>()
    /**
     * A copy-on-write list, because the server thread appends requests while the test thread reads
     * them.
     */
    private val received = CopyOnWriteArrayList<RecordedRequest>()
    /**
     * Captured before the server overrides the property, so that close can put back the earlier
     * value or clear it.
     */
    private val previous = System.getProperty(DataCenter.BASE_URL_PROPERTY)
    private val server = MockWebServer().also {
        it.dispatcher = this
        System.setProperty(DataCenter.BASE_URL_PROPERTY, it.url("/").toString())
    }

    override fun dispatch(request: RecordedRequest): MockResponse {
        received += request
        // The map lookup does not remove the entry, so a stored answer is reused for every pushamp
        // request from that app id. A non-pushamp path gets "{}" even when an answer exists.
        return answers[request.getHeader("MOE-APPKEY")]?.takeIf { request.path!!.contains("pushamp") }
            ?: MockResponse().setBody("{}")
    }

    /**
     * Matches requests on both the app id header and a substring of the path.
     */
    fun of(appId: String, path: String = "pushamp") =
        received.filter { it.getHeader("MOE-APPKEY") == appId && it.path!!.contains(path) }

    fun close() {
        if (previous == null) System.clearProperty(DataCenter.BASE_URL_PROPERTY)
        else System.setProperty(DataCenter.BASE_URL_PROPERTY, previous)
        server.shutdown()
    }
}

fun waitUntil(check: () -> Boolean) {
    // Polls up to 400 times at 25 ms intervals, about 10 s in total, before failing.
    repeat(400) { if (check()) return; Thread.sleep(25) }
    throw AssertionError("condition not met in time")
}

/**
 * Notifications are matched by their tag being the app id.
 */
fun Context.shown(appId: String) = (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).activeNotifications
    .filter { it.tag == appId }
