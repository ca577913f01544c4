package com.moengage.core.internal.model

import com.moengage.core.internal.executor.TaskHandler
import com.moengage.core.internal.initialisation.InitConfig
import com.moengage.core.internal.logger.Logger
import com.moengage.core.internal.model.remoteconfig.RemoteConfig

/**
 * Identifies an instance; the instance id is the app id it was created with.
 */
class InstanceMeta(val instanceId: String, private val isDefault: Boolean) {
    fun isDefaultInstance(): Boolean = isDefault
}

/**
 * One initialised SDK instance: its identity, the app's configuration, the remote configuration,
 * and its own logger and background task handler.
 */
class SdkInstance(
    val instanceMeta: InstanceMeta,
    val initConfig: InitConfig,
    val remoteConfig: RemoteConfig = RemoteConfig()
) {
    val logger: Logger = Logger("MoEngage_${instanceMeta.instanceId}")
    val taskHandler: TaskHandler = TaskHandler(this)
}
