package com.moengage.core.internal.model.network.authentication

import com.moengage.core.internal.rest.NetworkAuthenticationData

/**
 * A data center answer that rejected the authentication [data] a request carried.
 */
internal data class AuthenticationErrorResponse(
    val responseCode: Int,
    val errorMessage: String,
    val data: NetworkAuthenticationData
)
