package com.moengage.core.internal.model.remoteconfig

/** Push amp's background sync interval in milliseconds. */
data class RemotePushConfig(val pushAmpSyncInterval: Long = 15 * 60 * 1000L)

data class RemoteModuleStatus(val isPushAmpEnabled: Boolean = true)

/**
 * The account's settings on the data center side; the defaults apply until the server says
 * otherwise.
 */
data class RemoteConfig(
    val isAppEnabled: Boolean = true,
    val moduleStatus: RemoteModuleStatus = RemoteModuleStatus(),
    val pushConfig: RemotePushConfig = RemotePushConfig()
)
