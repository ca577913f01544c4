package com.moengage.core.exceptions

/**
 * Thrown when request payload encryption is asked for without a usable key.
 */
class InvalidEncryptionKeyException(message: String) : Exception(message)
