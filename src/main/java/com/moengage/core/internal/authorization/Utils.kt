/*
 * Builds the AuthenticationError for a rejected request from its response: the instance id,
 * response code and message, and the identifier of the user whose token was sent.
 */
package com.moengage.core.internal.authorization

import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.network.authentication.AuthenticationErrorResponse
import com.moengage.core.internal.rest.NetworkAuthenticationData
import com.moengage.core.model.authentication.AuthenticationError

/**
 * Maps a rejected data center request to the error handed to the app's listener.
 */
internal fun getAuthenticationErrorFromResponse(
    response: AuthenticationErrorResponse,
    sdkInstance: SdkInstance
): AuthenticationError {
    // An exhaustive when over the response data; a new kind of authentication data needs its own
    // branch here before this compiles.
    val userIdentifier = when (val data = response.data) {
        is NetworkAuthenticationData.Jwt -> data.identifier
    }
    return AuthenticationError(
        sdkInstance.instanceMeta.instanceId,
        response.responseCode,
        response.errorMessage,
        userIdentifier
    )
}
