/*
 * Reacts to app state changes for one SDK instance: each move to the foreground re-checks the
 * notification permission state through a PermissionHandler, and every other state is ignored.
 */
package com.moengage.pushbase.internal.observers

import android.content.Context
import com.moengage.core.internal.logger.Logger
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.notifier.appstate.AppState
import com.moengage.core.internal.notifier.appstate.AppStateData
import com.moengage.core.internal.notifier.appstate.AppStateObserver
import com.moengage.pushbase.internal.permission.PermissionHandler

class PushBaseAppStateObserver(
    private val context: Context,
    private val sdkInstance: SdkInstance
) : AppStateObserver {

    private val tag = "PushBase_9.3.1_PushBaseAppStateObserver"

    override fun onStateChange(data: AppStateData) {
        // Every Throwable raised while handling the change is caught and logged at error level, so
        // it never propagates back to the caller of onStateChange.
        try {
            sdkInstance.logger.log { "$tag onStateChange() : $data" }
            when (data.state) {
                AppState.ON_FOREGROUND -> {
                    // A new handler is built on each foreground event, so nothing is carried
                    // between events.
                    val permissionHandler = PermissionHandler(sdkInstance)
                    permissionHandler.checkNotificationPermissionState(context)
                }
                else -> {
                    // do nothing.
                }
            }
        } catch (e: Throwable) {
            sdkInstance.logger.log(Logger.ERROR, e) { "$tag onStateChange() : " }
        }
    }
}
