/*
 * Sends one app event to the data center as a single-event report. The calling thread only finds
 * the instance and stamps the time; a serial background job then checks the tracking gates, builds
 * the JSON body from the base request's query params and the event, and posts it with RestClient.
 * The response is only logged, so nothing here stores or retries an event that failed to send.
 */
package com.moengage.core.analytics

import android.content.Context
import com.moengage.core.Properties
import com.moengage.core.internal.CoreInternalHelper
import com.moengage.core.internal.SdkInstanceManager
import com.moengage.core.internal.executor.Job
import com.moengage.core.internal.logger.Logger
import com.moengage.core.internal.rest.RequestType
import com.moengage.core.internal.rest.RestClient
import com.moengage.core.internal.serializers.toJsonElement
import com.moengage.core.internal.utils.currentMillis
import com.moengage.core.internal.utils.getBaseRequest
import com.moengage.core.internal.utils.getBaseRequestBuilder
import com.moengage.core.internal.utils.getBaseUriBuilder
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

/**
 * Tracks the app's events.
 */
object MoEAnalyticsHelper {

    private const val TAG = "Core_MoEAnalyticsHelper"

    /**
     * Reports [eventName] with [properties] for the instance of [appId] to its data center
     * (POST v1/sdk/report), in the background. Nothing is sent while the instance may not store
     * data or call the data center, or while data tracking is opted out.
     */
    @JvmStatic
    fun trackEvent(context: Context, eventName: String, properties: Properties, appId: String) {
        // Instances are kept by instance id, so appId has to equal that id; otherwise the event is
        // dropped with only a warning.
        val sdkInstance = SdkInstanceManager.getInstanceForAppId(appId) ?: run {
            Logger.print(Logger.WARN) { "$TAG trackEvent() : no instance for $appId" }
            return
        }
        // Taken before queuing, so the event keeps the time the app called, not the time the
        // worker ran the job.
        val time = currentMillis()
        // submit rather than execute, so every event is sent even when several TRACK_EVENT jobs
        // wait at once.
        sdkInstance.taskHandler.submit(Job("TRACK_EVENT", false) {
            // Checked when the job runs, so the gates reflect the state at send time; a failed
            // gate drops the event.
            if (!sdkInstance.remoteConfig.isAppEnabled ||
                !CoreInternalHelper.isStorageAndAPICallEnabled(context, sdkInstance) ||
                CoreInternalHelper.isDataTrackingDisabled(context, appId)
            ) {
                sdkInstance.logger.log { "$TAG trackEvent() : tracking not allowed, $eventName dropped" }
                return@Job
            }
            val baseRequest = getBaseRequest(context, sdkInstance)
            val body = buildJsonObject {
                put("query_params", baseRequest.defaultParams)
                putJsonArray("events") {
                    addJsonObject {
                        put("event_name", eventName)
                        put("attributes", properties.attributes.toJsonElement())
                        put("time", time)
                        // True only after setNonInteractive was called on the properties.
                        put("non_interactive", !properties.isInteractive)
                    }
                }
            }
            // The path is appended encoded, so it must already be URL-safe; the interceptor
            // handlers supply the authentication handler.
            val request = getBaseRequestBuilder(
                sdkInstance.getBaseUriBuilder().appendEncodedPath("v1/sdk/report").build(),
                RequestType.POST,
                sdkInstance,
                baseRequest.networkDataEncryptionKey,
                CoreInternalHelper.getInterceptorRequestHandlers(context, sdkInstance),
                false
            ).addBody(body).addHeaders(baseRequest.headers).build()
            // The response is logged and then discarded.
            val response = RestClient(request, sdkInstance).executeRequest()
            sdkInstance.logger.log { "$TAG trackEvent() : $eventName -> $response" }
        })
    }
}
