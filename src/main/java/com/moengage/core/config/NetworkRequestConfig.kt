package com.moengage.core.config

/**
 * Whether data center requests carry a JWT token (see AuthenticationHandler).
 */
data class NetworkAuthorizationConfig(val isJwtEnabled: Boolean = false)

data class NetworkRequestConfig(
    val networkAuthorizationConfig: NetworkAuthorizationConfig = NetworkAuthorizationConfig()
)
