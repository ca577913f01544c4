package com.moengage.core.model.authentication

/**
 * Told, on the main thread, when the data center rejects the app's authentication.
 */
fun interface OnAuthenticationError {
    fun onError(error: AuthenticationError)
}
