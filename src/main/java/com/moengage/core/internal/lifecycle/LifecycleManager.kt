/*
 * Counts the app's started activities to turn activity callbacks into app foreground and
 * background events, which it hands to InitialisationHandler. It also passes each created activity
 * on for link handling. registerForLifecycle has to run, from initialisation, before any callback
 * arrives. Every call into InitialisationHandler and into the background listeners goes through
 * safely, so a throwing handler is logged instead of reaching the app.
 */
package com.moengage.core.internal.lifecycle

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.moengage.core.internal.initialisation.InitialisationHandler
import com.moengage.core.internal.listeners.AppBackgroundListenerInternal
import com.moengage.core.internal.logger.Logger
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Watches the app's activities: the first one started brings the app to the foreground, the last
 * one stopped sends it to the background, where the background listeners are told.
 */
object LifecycleManager : Application.ActivityLifecycleCallbacks {

    private const val TAG = "Core_LifecycleManager"
    /**
     * In a copy-on-write set, listeners can be added while notifyBackgroundListeners iterates, and
     * a listener added twice is kept once.
     */
    private val backgroundListeners = CopyOnWriteArraySet<AppBackgroundListenerInternal>()
    private var application: Application? = null
    /**
     * Changed by the activity callbacks and reset to 0 on each new registration.
     */
    private var startedActivities = 0

    fun addBackgroundListener(listener: AppBackgroundListenerInternal) {
        backgroundListeners.add(listener)
    }

    /** Watches [application]'s activities (once per application object). */
    internal fun registerForLifecycle(application: Application) = synchronized(this) {
        // The same application object again means it is already registered, so nothing changes.
        if (this.application === application) return
        // A different application replaces the old one, so callbacks never arrive from two of
        // them.
        this.application?.unregisterActivityLifecycleCallbacks(this)
        application.registerActivityLifecycleCallbacks(this)
        this.application = application
        // Counting restarts, so activities started before this registration are not counted.
        startedActivities = 0
    }

    internal fun notifyBackgroundListeners(context: Context) {
        backgroundListeners.forEach { safely { it.onAppBackground(context) } }
    }

    /** The SDK's work never breaks the app's activities: failures are logged. */
    private fun safely(block: () -> Unit) {
        try {
            block()
        } catch (throwable: Throwable) {
            Logger.print(Logger.ERROR, throwable) { "$TAG safely() : " }
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        safely { InitialisationHandler.onActivityCreated(activity) }
    }

    override fun onActivityStarted(activity: Activity) {
        // Example: the first start moves the count from 0 to 1 and fires foreground; a second
        // activity starting (1 to 2) fires nothing.
        if (++startedActivities == 1) safely { InitialisationHandler.onAppForeground(activity.applicationContext) }
    }

    override fun onActivityStopped(activity: Activity) {
        // The guard keeps the count from going negative when an uncounted activity stops. Example:
        // a stop at count 0 leaves it at 0 and sends no background event; going from 1 to 0 sends
        // one.
        if (startedActivities > 0 && --startedActivities == 0) {
            safely { InitialisationHandler.onAppBackground(activity.applicationContext) }
        }
    }

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
