/*
 * Carries logout and user registration changes, with an async flag, to their observers.
 */
package com.moengage.core.internal.notifier.state

enum class UserState { LOGOUT_STARTED, LOGOUT_COMPLETED, USER_REGISTERED, USER_UN_REGISTERED }

data class UserStateData(val state: UserState, val shouldHandleAsync: Boolean)

interface UserStateObserver {
    fun onStateChange(data: UserStateData)
}
