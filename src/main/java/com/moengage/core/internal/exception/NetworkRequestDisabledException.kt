package com.moengage.core.internal.exception

/**
 * Thrown instead of sending a request while the account, the SDK or the module is disabled.
 */
class NetworkRequestDisabledException(message: String) : Exception(message)
