/*
 * Creates the default SDK instance for an app id, ties each module's observers to it, and then
 * passes app-wide lifecycle events to every registered instance. initialiseDefaultInstance builds
 * or reuses the instance, adds it to SdkInstanceManager and asks LifecycleManager to watch the
 * application. LifecycleManager later calls onActivityCreated, onAppForeground and
 * onAppBackground, and each of these loops over all instances that SdkInstanceManager holds.
 * Module wiring and the legacy database migration run only the first time an app id is seen, under
 * the object's lock.
 */
package com.moengage.core.internal.initialisation

import android.app.Activity
import android.content.Context
import com.moengage.campaigns.core.internal.observers.CampaignsCoreStateObserver
import com.moengage.campaigns.core.internal.repository.local.DatabaseMigrationHandler
import com.moengage.campaigns.core.internal.ulink.UniversalLinkClickHandler
import com.moengage.core.MoEngage
import com.moengage.core.internal.CoreInternalHelper
import com.moengage.core.internal.SdkInstanceManager
import com.moengage.core.internal.authorization.AuthenticationHandler
import com.moengage.core.internal.executor.Job
import com.moengage.core.internal.global.GlobalState
import com.moengage.core.internal.lifecycle.LifecycleManager
import com.moengage.core.internal.logger.Logger
import com.moengage.core.internal.model.InstanceMeta
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.meta.IntentMetaData
import com.moengage.core.internal.notifier.appstate.AppState
import com.moengage.core.internal.storage.database.DbAdapter
import com.moengage.pushamp.internal.PushAmpInstanceProvider
import com.moengage.pushamp.internal.PushAmpModuleManager
import com.moengage.pushbase.internal.observers.PushBaseAppStateObserver
import com.moengage.richnotification.internal.observers.RichNotificationUserStateObserver

/**
 * Starts the SDK and joins the modules to core's lifecycle and state notifiers.
 */
internal object InitialisationHandler {

    private const val TAG = "Core_InitialisationHandler"
    private const val LEGACY_DATABASE = "MOEInteractions"

    /** Default instances made so far, by app id: initialising an app id again keeps its instance. */
    private val defaultInstances = mutableMapOf<String, SdkInstance>()

    /**
     * Holding the object's lock makes getOrPut's check-and-create atomic, so two concurrent calls
     * with the same app id end up with one instance and one set of observers.
     */
    fun initialiseDefaultInstance(moEngage: MoEngage) = synchronized(this) {
        val application = moEngage.builder.application
        val initConfig = moEngage.builder.initConfig
        // Only a new app id builds an instance. A repeated call with a known app id reuses the
        // stored one and skips joinModules and the migration, so observers are not added twice.
        val sdkInstance = defaultInstances.getOrPut(initConfig.appId) {
            SdkInstance(InstanceMeta(initConfig.appId, true), initConfig).also {
                joinModules(application, it)
                migrateLegacyDatabase(application, it)
            }
        }
        // Runs on every call, including when the instance was reused.
        SdkInstanceManager.addInstance(sdkInstance)
        sdkInstance.logger.log(Logger.INFO) { "$TAG initialiseDefaultInstance() : ${initConfig.appId}" }
        // Registration comes after the instance is added, so any lifecycle callback it brings
        // finds this instance among SdkInstanceManager's.
        LifecycleManager.registerForLifecycle(application)
    }

    /**
     * One CampaignsCoreStateObserver object is shared by three notifiers, so app, tracking and
     * user events all reach the same object and its state.
     */
    private fun joinModules(context: Context, sdkInstance: SdkInstance) {
        CampaignsCoreStateObserver(context, sdkInstance).let {
            CoreInternalHelper.addAppStateObserver(sdkInstance, it)
            CoreInternalHelper.addSdkTrackingStateObserver(sdkInstance, it)
            CoreInternalHelper.addUserStateObserver(sdkInstance, it)
        }
        CoreInternalHelper.addAppStateObserver(sdkInstance, PushBaseAppStateObserver(context, sdkInstance))
        CoreInternalHelper.addUserStateObserver(sdkInstance, RichNotificationUserStateObserver(context, sdkInstance))
        AuthenticationHandler.getInstance(sdkInstance).initialiseListeners()
    }

    /**
     * Moves the data of the database the app kept before databases were per instance
     * ([LEGACY_DATABASE]) into the default instance's one, then deletes it. Runs before the
     * instance's other in-order jobs.
     */
    private fun migrateLegacyDatabase(context: Context, sdkInstance: SdkInstance) {
        // If no file exists under the legacy name, there is nothing to migrate and no job is
        // queued.
        if (!context.getDatabasePath(LEGACY_DATABASE).exists()) return
        // The copy, close and delete run inside this job on the instance's task handler, not
        // inside the synchronized initialise call.
        sdkInstance.taskHandler.submit(Job("MIGRATE_LEGACY_DATABASE", false) {
            val current = CoreInternalHelper.getDataAccessor(context, sdkInstance).dbAdapter
            val legacy = DbAdapter(context, LEGACY_DATABASE)
            DatabaseMigrationHandler(sdkInstance, legacy, current).migrate()
            // The legacy adapter is closed before deleteDatabase, so the file is not removed while
            // this adapter still has it open.
            legacy.close()
            context.deleteDatabase(LEGACY_DATABASE)
        })
    }

    /** An activity opened with a data URI may be a universal link click. */
    fun onActivityCreated(activity: Activity) {
        // Intents without a data URI stop here, and no instance is asked.
        val uri = activity.intent?.data ?: return
        // Every registered instance gets the same URI, each through its own
        // UniversalLinkClickHandler.
        SdkInstanceManager.getAllInstances().values.forEach {
            UniversalLinkClickHandler.getInstance(it).handleIntent(activity.applicationContext, IntentMetaData(uri))
        }
    }

    /**
     * LifecycleManager calls this when its count of started activities goes from 0 to 1.
     */
    fun onAppForeground(context: Context) {
        Logger.print { "$TAG onAppForeground() : " }
        // The global flag is set before the instances are notified, so observers that read it
        // already see foreground.
        GlobalState.isForeground = true
        // Push amp's module-wide setup runs once, before any instance's controller is told the app
        // opened.
        PushAmpModuleManager.setupOnAppForeground()
        SdkInstanceManager.getAllInstances().values.forEach {
            CoreInternalHelper.notifyAppState(it, AppState.ON_FOREGROUND)
            PushAmpInstanceProvider.getControllerForInstance(it).onAppOpen(context)
        }
    }

    /**
     * LifecycleManager calls this when the last started activity stops.
     */
    fun onAppBackground(context: Context) {
        Logger.print { "$TAG onAppBackground() : " }
        GlobalState.isForeground = false
        SdkInstanceManager.getAllInstances().values.forEach {
            CoreInternalHelper.notifyAppState(it, AppState.ON_BACKGROUND)
        }
        // Background listeners are told only after every instance got ON_BACKGROUND.
        LifecycleManager.notifyBackgroundListeners(context)
    }
}
