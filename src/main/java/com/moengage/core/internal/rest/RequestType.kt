/*
 * The HTTP methods a request can use; CallServerInterceptor sends the constant's name as the
 * request method.
 */
package com.moengage.core.internal.rest

enum class RequestType { GET, POST }
