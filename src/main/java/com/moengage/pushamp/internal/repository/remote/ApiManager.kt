/*
 * Sends push amp's fetch request to the server for one SDK instance. fetchCampaigns puts the fetch
 * path under the instance's base URI and serializes the request payload to JSON. It then builds a
 * POST through the core request builder, passing the request's encryption key, the interceptors,
 * the connection-close flag and the extra headers, and runs it with RestClient. Any throwable
 * along the way is logged and returned as a ResponseFailure value.
 */
package com.moengage.pushamp.internal.repository.remote

import com.moengage.core.internal.logger.Logger
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.rest.NetworkResponse
import com.moengage.core.internal.rest.RequestType
import com.moengage.core.internal.rest.ResponseFailure
import com.moengage.core.internal.rest.RestClient
import com.moengage.core.internal.rest.interceptor.InterceptorRequestHandler
import com.moengage.core.internal.utils.defaultJsonSerializer
import com.moengage.core.internal.utils.getBaseRequestBuilder
import com.moengage.core.internal.utils.getBaseUriBuilder
import com.moengage.pushamp.internal.MODULE_TAG
import com.moengage.pushamp.internal.model.PushAmpSyncPayload
import com.moengage.pushamp.internal.model.PushAmpSyncRequest
import kotlinx.serialization.json.JsonObject

internal class ApiManager(
    private val sdkInstance: SdkInstance,
    private val interceptorRequestHandlers: Map<String, InterceptorRequestHandler>
) {

    private val tag = "${MODULE_TAG}ApiManager"

    /**
     * Posts the sync payload to the data center; any failure to send comes back as a failure.
     */
    fun fetchCampaigns(request: PushAmpSyncRequest): NetworkResponse {
        try {
            sdkInstance.logger.log { "$tag fetchCampaigns() : " }
            val uri = sdkInstance.getBaseUriBuilder().appendEncodedPath("v1/sdk/pushamp/fetch")
                .build()
            // The cast assumes the payload serializes to a JSON object; if it does not, the
            // ClassCastException falls into the catch below.
            val body = defaultJsonSerializer.encodeToJsonElement(
                PushAmpSyncPayload.serializer(),
                request.payload
            ) as JsonObject
            val requestBuilder = getBaseRequestBuilder(
                uri,
                RequestType.POST,
                sdkInstance,
                request.networkDataEncryptionKey,
                interceptorRequestHandlers,
                request.shouldCloseConnectionAfterRequest
            )
                .addBody(body)
                .addHeaders(request.headers)
            return RestClient(requestBuilder.build(), sdkInstance).executeRequest()
        } catch (throwable: Throwable) {
            sdkInstance.logger.log(Logger.ERROR, throwable) { "$tag fetchCampaigns() : " }
            // Every throwable caught here gives this same code -100 with an empty message,
            // whatever its cause.
            return ResponseFailure(-100, "")
        }
    }
}
