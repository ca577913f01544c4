package com.moengage.core.internal.rest

import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.rest.interceptor.AuthenticationInterceptor
import com.moengage.core.internal.rest.interceptor.CallServerInterceptor
import com.moengage.core.internal.rest.interceptor.Chain

/**
 * Sends a request on the calling thread through the interceptors: authentication (JWT header and
 * 401 handling), then the HTTP call. Failing to reach the server throws.
 */
class RestClient(private val request: Request, private val sdkInstance: SdkInstance) {

    fun executeRequest(): NetworkResponse {
        sdkInstance.logger.log { "Core_RestClient executeRequest() : ${request.requestType} ${request.uri}" }
        val interceptors = listOf(AuthenticationInterceptor(), CallServerInterceptor())
        return Chain(request, interceptors, 0, sdkInstance).proceed(request)
    }
}
