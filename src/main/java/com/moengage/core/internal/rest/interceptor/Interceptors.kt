/*
 * Runs a request through an ordered list of interceptors, each of which may change the request,
 * pass it on with Chain.proceed and inspect the answer. Chain tracks the position: proceed calls
 * the interceptor at its index and hands it a new chain pointing one further.
 * AuthenticationInterceptor adds JWT headers and reacts to 401 answers around the call, and
 * CallServerInterceptor does the HTTP exchange.
 */
package com.moengage.core.internal.rest.interceptor

import com.moengage.core.internal.authorization.AuthenticationHandler
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.network.authentication.AuthenticationErrorResponse
import com.moengage.core.internal.rest.NetworkAuthenticationData
import com.moengage.core.internal.rest.NetworkResponse
import com.moengage.core.internal.rest.Request
import com.moengage.core.internal.rest.ResponseFailure
import com.moengage.core.internal.rest.ResponseSuccess
import java.net.HttpURLConnection
import java.net.URL

interface Interceptor {
    fun intercept(chain: Chain): NetworkResponse
}

/**
 * Hands a request to the interceptor at [index]; that one calls [proceed] for the rest.
 */
class Chain(
    val request: Request,
    private val interceptors: List<Interceptor>,
    private val index: Int,
    val sdkInstance: SdkInstance
) {
    /**
     * Example: RestClient starts at index 0, and AuthenticationInterceptor's proceed runs
     * CallServerInterceptor at index 1 with a chain of index 2, which the last interceptor must
     * not proceed on.
     */
    fun proceed(request: Request): NetworkResponse =
        interceptors[index].intercept(Chain(request, interceptors, index + 1, sdkInstance))
}

/**
 * With JWT enabled, sends the instance's active token as `Authorization: Bearer <token>` (with
 * `MOE-AUTH-USER-IDENTIFIER`); a 401 answer invalidates the token sent and tells the handler's error
 * listener.
 */
internal class AuthenticationInterceptor : Interceptor {

    override fun intercept(chain: Chain): NetworkResponse {
        // Without a handler of this type under the key, or with JWT off, the request passes
        // through unchanged.
        val handler = chain.request.interceptorRequestHandlers[AUTHENTICATION_HANDLER] as? AuthenticationHandler
        if (handler == null ||
            !chain.sdkInstance.initConfig.networkRequestConfig.networkAuthorizationConfig.isJwtEnabled
        ) {
            return chain.proceed(chain.request)
        }
        // A missing or inactive token means the request is sent without authentication headers.
        val token = handler.getTokenData()?.takeIf { it.isActive }
        // Adding the maps keeps the existing headers and replaces any that have the same names.
        val request = if (token == null) chain.request else chain.request.copy(
            chain.request.headers + mapOf(
                "Authorization" to "Bearer ${token.token}",
                "MOE-AUTH-USER-IDENTIFIER" to token.userIdentifier
            )
        )
        val response = chain.proceed(request)
        // Only a 401 on a request that carried a token counts as an authentication failure; every
        // other answer is returned untouched.
        if (token != null && response is ResponseFailure && response.errorCode == 401) {
            val data = NetworkAuthenticationData.Jwt(token.token, token.userIdentifier)
            // The handler first hears which exact token was rejected, then its failure listeners
            // get the code and the error body.
            handler.onAuthenticationFailure(data)
            handler.notifyOnFailure(AuthenticationErrorResponse(response.errorCode, response.errorMessage, data))
        }
        return response
    }
}

/**
 * Sends the request over HTTP(S) with its headers and JSON body.
 */
internal class CallServerInterceptor : Interceptor {

    override fun intercept(chain: Chain): NetworkResponse {
        val request = chain.request
        val connection = URL(request.uri.toString()).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = request.requestType.name
            // Connect and read each time out after 10 seconds; a timeout throws out of intercept
            // instead of returning a failure.
            connection.connectTimeout = 10_000
            connection.readTimeout = 10_000
            request.headers.forEach { (key, value) -> connection.setRequestProperty(key, value) }
            // Asks the server to close the connection after this exchange instead of keeping it
            // for reuse.
            if (request.shouldCloseConnectionAfterRequest) connection.setRequestProperty("Connection", "close")
            request.requestBody?.let { body ->
                connection.setRequestProperty("Content-Type", "application/json")
                connection.doOutput = true
                // Kotlin's toByteArray encodes the JSON text as UTF-8.
                connection.outputStream.use { it.write(body.toString().toByteArray()) }
            }
            val code = connection.responseCode
            // Error statuses are read from errorStream, and when that stream is null the body text
            // is empty.
            val text = (if (code in 200..299) connection.inputStream else connection.errorStream)
                ?.bufferedReader()?.use { it.readText() } ?: ""
            chain.sdkInstance.logger.log { "Core_CallServerInterceptor intercept() : ${request.uri} -> $code" }
            // Example: 204 gives ResponseSuccess with the body read, while 401 gives
            // ResponseFailure(401, error body).
            return if (code in 200..299) ResponseSuccess(text) else ResponseFailure(code, text)
        } finally {
            // Disconnect runs both after a normal return and when anything inside try throws.
            connection.disconnect()
        }
    }
}
