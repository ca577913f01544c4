/*
 * Builds and sends the POST request that reports universal link clicks to the backend. The click
 * payload is serialized to a JSON object and attached, together with the caller's headers, to a
 * base request that carries the request's encryption key and the interceptor map given to the
 * constructor. The request then runs through the REST client.
 */
package com.moengage.campaigns.core.internal.repository.remote

import com.moengage.campaigns.core.internal.model.ulink.UniversalClickTrackPayload
import com.moengage.campaigns.core.internal.model.ulink.UniversalLinkClickTrackRequestData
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
import kotlinx.serialization.json.JsonObject

internal class ApiManager(
    private val sdkInstance: SdkInstance,
    private val interceptorRequestHandlers: Map<String, InterceptorRequestHandler>,
) {

    private val tag = "CAMPAIGNS_CORE_1.3.0_ApiManager"

    fun syncUniversalLinkClicks(request: UniversalLinkClickTrackRequestData): NetworkResponse {
        try {
            sdkInstance.logger.log { "$tag syncUniversalLinkClicks(): " }
            val uri = sdkInstance.getBaseUriBuilder().appendEncodedPath("v1/sdk/track/click")
                .build()
            // The cast to JsonObject assumes the payload serializes to an object. Any exception
            // here or later in the try block is logged and turned into the failure response below.
            val body = defaultJsonSerializer.encodeToJsonElement(
                UniversalClickTrackPayload.serializer(),
                request.payload
            ) as JsonObject
            // Every call passes the same interceptor map from the constructor. The trailing false
            // is passed through as is. The caller's headers are added after the body.
            val requestBuilder = getBaseRequestBuilder(
                uri,
                RequestType.POST,
                sdkInstance,
                request.networkDataEncryptionKey,
                interceptorRequestHandlers,
                false
            )
                .addBody(body)
                .addHeaders(request.headers)
            return RestClient(requestBuilder.build(), sdkInstance).executeRequest()
        } catch (exception: Throwable) {
            sdkInstance.logger.log(
                Logger.ERROR,
                exception
            ) { "$tag syncUniversalLinkClicks(): " }
            // Callers get a ResponseFailure with code -100 and an empty message instead of an
            // exception, so a local error reaches them like any other failed response.
            return ResponseFailure(-100, "")
        }
    }
}
