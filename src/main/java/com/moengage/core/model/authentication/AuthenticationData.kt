package com.moengage.core.model.authentication

/**
 * Authentication details the app hands to the SDK.
 */
sealed class AuthenticationData {
    data class Jwt(val token: String, val userIdentifier: String) : AuthenticationData()
}
