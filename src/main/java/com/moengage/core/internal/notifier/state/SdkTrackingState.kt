/*
 * Carries SDK enable or disable and tracking opt-in or opt-out changes, with an async flag, to
 * their observers.
 */
package com.moengage.core.internal.notifier.state

enum class SdkTrackingState { SDK_ENABLED, SDK_DISABLED, DATA_TRACKING_OPTED_IN, DATA_TRACKING_OPTED_OUT }

data class SdkTrackingStateData(val state: SdkTrackingState, val shouldHandleAsync: Boolean)

interface SdkTrackingStateObserver {
    fun onStateChange(data: SdkTrackingStateData)
}
