package com.moengage.richnotification.internal

import android.app.NotificationManager
import android.content.Context
import com.moengage.core.internal.model.SdkInstance

private const val TAG = "RichPush_6.3.0_LogoutHandler"

/**
 * Removes the notifications shown for [sdkInstance] (tagged with its instance id), so the
 * logged-out user's pushes do not stay on the device.
 */
internal fun handleLogout(context: Context, sdkInstance: SdkInstance) {
    sdkInstance.logger.log { "$TAG handleLogout() : " }
    val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    manager.activeNotifications
        .filter { it.tag == sdkInstance.instanceMeta.instanceId }
        .forEach { manager.cancel(it.tag, it.id) }
}
