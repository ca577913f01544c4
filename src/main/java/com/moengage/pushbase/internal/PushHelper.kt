/*
 * Turns a push payload map into a system notification. handlePushPayload picks the SDK instance
 * and creates the default channel if it is missing. It builds the notification with that
 * instance's small icon, attaches a launch intent carrying the payload, and posts it. The campaign
 * id's hash is both the PendingIntent request code and the notification id, and the instance id is
 * the tag, so one campaign holds one slot per instance. getInstance returns one shared PushHelper,
 * created lazily on first use.
 */
package com.moengage.pushbase.internal

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import com.moengage.core.internal.SdkInstanceManager
import com.moengage.core.internal.logger.Logger

internal const val NOTIFICATION_CHANNEL_ID = "moe_default_channel"

/**
 * Shows MoEngage push payloads as notifications.
 */
class PushHelper private constructor() {

    private val tag = "PushBase_9.3.1_PushHelper"

    /**
     * Shows [payload] (gcm_title, gcm_alert, gcm_campaign_id) as a notification of the instance
     * named by its moe_app_id, else of the default instance, tagged with that instance's id.
     */
    fun handlePushPayload(context: Context, payload: Map<String, String>) {
        try {
            val sdkInstance = payload["moe_app_id"]?.let { SdkInstanceManager.getInstanceForAppId(it) }
                ?: SdkInstanceManager.defaultInstance
            if (sdkInstance == null) {
                Logger.print(Logger.ERROR) { "$tag handlePushPayload() : no instance for the payload" }
                return
            }
            sdkInstance.logger.log { "$tag handlePushPayload() : $payload" }
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Channels exist only from Android O; the null check creates the channel just once and
            // leaves an existing one as it is.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                manager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null
            ) {
                manager.createNotificationChannel(
                    NotificationChannel(NOTIFICATION_CHANNEL_ID, "General", NotificationManager.IMPORTANCE_DEFAULT)
                )
            }
            // Without a campaign id the payload's text stands in, so different payloads still get
            // different ids; a repeated campaign id replaces its earlier notification.
            val campaignId = payload["gcm_campaign_id"] ?: payload.toString()
            val builder = NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(sdkInstance.initConfig.push.meta.smallIcon)
                .setContentTitle(payload["gcm_title"])
                .setContentText(payload["gcm_alert"])
                .setAutoCancel(true)
            // A tap opens the app with the payload as extras.
            context.packageManager.getLaunchIntentForPackage(context.packageName)?.let { intent ->
                payload.forEach { (key, value) -> intent.putExtra(key, value) }
                builder.setContentIntent(
                    PendingIntent.getActivity(
                        context, campaignId.hashCode(), intent,
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )
                )
            }
            // The instance id tag is what handleLogout matches when it cancels an instance's
            // notifications.
            manager.notify(sdkInstance.instanceMeta.instanceId, campaignId.hashCode(), builder.build())
        } catch (throwable: Throwable) {
            Logger.print(Logger.ERROR, throwable) { "$tag handlePushPayload() : " }
        }
    }

    companion object {
        private val helper by lazy { PushHelper() }

        @JvmStatic
        fun getInstance(): PushHelper = helper
    }
}
