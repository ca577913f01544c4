/*
 * Tracks whether notifications are enabled for the app, per SDK instance. It compares the current
 * state with the one last stored in the instance's preferences and stores and sends an analytics
 * event only when none is stored or the state differs.
 */
package com.moengage.pushbase.internal.permission

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import com.moengage.core.Properties
import com.moengage.core.analytics.MoEAnalyticsHelper
import com.moengage.core.internal.CoreInternalHelper
import com.moengage.core.internal.model.SdkInstance

private const val KEY_PERMISSION_STATE = "MOE_PUSH_PERMISSION_GRANTED"

internal class PermissionHandler(private val sdkInstance: SdkInstance) {

    private val tag = "PushBase_9.3.1_PermissionHandler"

    /**
     * Reads whether the app may show notifications; the first reading and every change are kept
     * for the instance and tracked as MOE_PUSH_PERMISSION_STATE with "granted" true or false.
     */
    fun checkNotificationPermissionState(context: Context) {
        val isGranted = NotificationManagerCompat.from(context).areNotificationsEnabled()
        val preference = CoreInternalHelper.getDataAccessor(context, sdkInstance).preference
        sdkInstance.logger.log { "$tag checkNotificationPermissionState() : granted: $isGranted" }
        // contains() is checked first because getBoolean's default of false would otherwise hide a
        // first reading of false, which must still be stored and tracked.
        if (preference.contains(KEY_PERMISSION_STATE) &&
            preference.getBoolean(KEY_PERMISSION_STATE, false) == isGranted
        ) {
            return
        }
        preference.putBoolean(KEY_PERMISSION_STATE, isGranted)
        MoEAnalyticsHelper.trackEvent(
            context,
            "MOE_PUSH_PERMISSION_STATE",
            Properties().addAttribute("granted", isGranted),
            sdkInstance.instanceMeta.instanceId
        )
    }
}
