package com.moengage.core.model.authentication

/**
 * An authentication failure reported by the data center for the instance [appId], for the token
 * given for [userIdentifier].
 */
data class AuthenticationError(
    val appId: String,
    val responseCode: Int,
    val message: String,
    val userIdentifier: String
)
