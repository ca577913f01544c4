package com.moengage.core.internal.rest

/**
 * The authentication a request was sent with.
 */
internal sealed class NetworkAuthenticationData {
    data class Jwt(val token: String, val identifier: String) : NetworkAuthenticationData()
}
