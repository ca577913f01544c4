package com.moengage.core

import android.app.Application
import com.moengage.core.config.NotificationConfig
import com.moengage.core.internal.initialisation.InitConfig
import com.moengage.core.internal.initialisation.InitialisationHandler

/**
 * The SDK's configuration for one app id, made with [Builder] and started with
 * [initialiseDefaultInstance].
 */
class MoEngage private constructor(internal val builder: Builder) {

    class Builder(
        internal val application: Application,
        appId: String,
        dataCenter: DataCenter
    ) {
        internal val initConfig = InitConfig(appId, dataCenter)

        fun configureNotificationMetaData(config: NotificationConfig): Builder = apply {
            initConfig.push.meta = config
        }

        fun build(): MoEngage = MoEngage(this)
    }

    companion object {

        /**
         * Creates (or keeps, for the same app id) the default instance and starts the SDK: the
         * activity lifecycle watch and the modules.
         */
        @JvmStatic
        fun initialiseDefaultInstance(moEngage: MoEngage) {
            InitialisationHandler.initialiseDefaultInstance(moEngage)
        }
    }
}
