package com.moengage.core.internal.rest.interceptor

/**
 * A per-instance object that one of the REST client's interceptors works with, handed to the
 * request under a key such as [AUTHENTICATION_HANDLER].
 */
interface InterceptorRequestHandler

/** Key of the instance's AuthenticationHandler, used by [AuthenticationInterceptor]. */
const val AUTHENTICATION_HANDLER = "AUTHENTICATION_HANDLER"
