package com.moengage.core.internal.model

/**
 * Whether the SDK is enabled for an instance on this device.
 */
data class SdkStatus(val isEnabled: Boolean)
