package com.moengage.core.internal.initialisation

import com.moengage.core.DataCenter
import com.moengage.core.config.NetworkRequestConfig
import com.moengage.core.config.NotificationConfig

/**
 * Push settings: [meta] holds the notification icons.
 */
class PushConfig(var meta: NotificationConfig = NotificationConfig(-1, -1))

/**
 * What the app configured through MoEngage.Builder.
 */
class InitConfig(val appId: String, val dataCenter: DataCenter) {
    var push: PushConfig = PushConfig()
    var networkRequestConfig: NetworkRequestConfig = NetworkRequestConfig()
}
