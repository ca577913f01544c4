package com.moengage.core.internal.authorization

/**
 * The JWT token given for [userIdentifier]; [isActive] turns false once the server rejects it.
 */
internal data class JwtTokenData(
    val token: String,
    val userIdentifier: String,
    val isActive: Boolean
)
