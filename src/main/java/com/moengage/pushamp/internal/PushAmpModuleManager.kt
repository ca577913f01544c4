/*
 * Registers this object as an app-background listener with LifecycleManager once, on the first
 * call to setupOnAppForeground. Each later move to the background then schedules the push amp
 * background sync.
 */
package com.moengage.pushamp.internal

import android.content.Context
import com.moengage.core.internal.lifecycle.LifecycleManager
import com.moengage.core.internal.listeners.AppBackgroundListenerInternal
import com.moengage.core.internal.logger.Logger

/**
 * This class provides for initialisation of the push amp module.
 */
internal object PushAmpModuleManager : AppBackgroundListenerInternal {

    private val tag = "${MODULE_TAG}PushAmpModuleManager"
    private val lock = Any()
    /**
     * The flag is read without the lock for the fast path, and it is read again and set under the
     * lock only after registration.
     */
    private var hasInitialised = false

    fun setupOnAppForeground() {
        if (hasInitialised) {
            return
        }

        synchronized(lock) {
            if (hasInitialised) {
                return
            }

            Logger.print { "$tag setupOnAppForeground() : Starting setup for Push Amp module" }

            LifecycleManager.addBackgroundListener(this)
            hasInitialised = true
        }
    }

    override fun onAppBackground(context: Context) {
        Logger.print { "$tag onAppBackground() : " }
        BackgroundSyncManager.scheduleBackgroundSync(context)
    }
}
