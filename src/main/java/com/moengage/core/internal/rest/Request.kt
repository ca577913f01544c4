/*
 * Holds an immutable request for RestClient and a builder that collects its headers and JSON body.
 * Interceptors that need other headers use copy, which keeps every other field the same.
 */
package com.moengage.core.internal.rest

import android.net.Uri
import com.moengage.core.internal.rest.interceptor.InterceptorRequestHandler
import kotlinx.serialization.json.JsonObject

/**
 * A data center request as [RestClient] sends it.
 */
class Request(
    val uri: Uri,
    val requestType: RequestType,
    val headers: Map<String, String>,
    val requestBody: JsonObject?,
    val interceptorRequestHandlers: Map<String, InterceptorRequestHandler>,
    val shouldCloseConnectionAfterRequest: Boolean
) {
    fun copy(headers: Map<String, String>) = Request(
        uri, requestType, headers, requestBody, interceptorRequestHandlers, shouldCloseConnectionAfterRequest
    )
}

class RequestBuilder(
    private val uri: Uri,
    private val requestType: RequestType,
    private val interceptorRequestHandlers: Map<String, InterceptorRequestHandler>,
    private val shouldCloseConnectionAfterRequest: Boolean
) {
    /**
     * Adding a header with a key that is already present overwrites the earlier value.
     */
    private val headers = mutableMapOf<String, String>()
    /**
     * Stays null unless addBody is called, and then the request is sent with no body.
     */
    private var requestBody: JsonObject? = null

    fun addHeader(key: String, value: String) = apply { headers[key] = value }

    fun addHeaders(headers: Map<String, String>) = apply { this.headers.putAll(headers) }

    fun addBody(body: JsonObject) = apply { requestBody = body }

    /**
     * toMap copies the headers, so builder calls made after build do not change a request that was
     * already built.
     */
    fun build() = Request(
        uri, requestType, headers.toMap(), requestBody, interceptorRequestHandlers, shouldCloseConnectionAfterRequest
    )
}
