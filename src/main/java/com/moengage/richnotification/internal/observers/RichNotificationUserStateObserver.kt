/*
 * Listens for user state changes from the core notifier and, when a logout starts, runs the
 * rich-notification logout cleanup through handleLogout with the stored context and SDK instance,
 * ignoring every other state. Any throwable from the logging or the cleanup is caught and logged
 * as an error, so a failure never propagates back to the notifier.
 */
package com.moengage.richnotification.internal.observers

import android.content.Context
import com.moengage.core.internal.logger.Logger
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.notifier.state.UserState
import com.moengage.core.internal.notifier.state.UserStateData
import com.moengage.core.internal.notifier.state.UserStateObserver
import com.moengage.richnotification.internal.handleLogout

internal class RichNotificationUserStateObserver(
  private val context: Context,
  private val sdkInstance: SdkInstance
) : UserStateObserver {
  private val tag = "RichPush_6.3.0_RichNotificationUserStateObserver"

  override fun onStateChange(data: UserStateData) {
    try {
      sdkInstance.logger.log { "$tag onStateChange() : $data" }
      when (data.state) {
        UserState.LOGOUT_STARTED -> handleLogout(context, sdkInstance)
        else -> Unit
      }
    } catch (e: Throwable) {
      sdkInstance.logger.log(Logger.ERROR, e) { "$tag onStateChange() : " }
    }
  }
}
