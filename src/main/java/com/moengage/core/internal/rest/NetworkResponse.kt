package com.moengage.core.internal.rest

/**
 * The outcome of a data center request.
 */
sealed interface NetworkResponse

/** A 2xx answer with its body. */
data class ResponseSuccess(val data: String) : NetworkResponse

/** Any other answer: the HTTP status (or -100 when nothing was received) and the error body. */
data class ResponseFailure(val errorCode: Int, val errorMessage: String) : NetworkResponse
