package com.moengage.core.internal.notifier.appstate

enum class AppState { ON_FOREGROUND, ON_BACKGROUND }

/**
 * A change of app state; with [shouldHandleAsync] the observer moves its work off the calling
 * (main) thread.
 */
data class AppStateData(val state: AppState, val shouldHandleAsync: Boolean)

interface AppStateObserver {
    fun onStateChange(data: AppStateData)
}
