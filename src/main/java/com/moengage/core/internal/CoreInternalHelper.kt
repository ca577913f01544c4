/*
 * Keeps per-instance core state keyed by instance id: one lazily made DataAccessor (preferences
 * and database) per instance, flags and ids stored in those preferences, and observer sets for
 * app, tracking and user state. A state change first writes its flag, then updates the
 * authentication handler where needed, then calls each observer, each call guarded so one that
 * throws does not stop the rest. Maps get their entries on demand under a lock on that map, and
 * observer sets are copy-on-write, so notifying and registering can overlap.
 */
package com.moengage.core.internal

import android.content.Context
import com.moengage.core.internal.authorization.AuthenticationHandler
import com.moengage.core.internal.logger.Logger
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.SdkStatus
import com.moengage.core.internal.model.database.DataAccessor
import com.moengage.core.internal.notifier.appstate.AppState
import com.moengage.core.internal.notifier.appstate.AppStateData
import com.moengage.core.internal.notifier.appstate.AppStateObserver
import com.moengage.core.internal.notifier.state.SdkTrackingState
import com.moengage.core.internal.notifier.state.SdkTrackingStateData
import com.moengage.core.internal.notifier.state.SdkTrackingStateObserver
import com.moengage.core.internal.notifier.state.UserState
import com.moengage.core.internal.notifier.state.UserStateData
import com.moengage.core.internal.notifier.state.UserStateObserver
import com.moengage.core.internal.rest.interceptor.AUTHENTICATION_HANDLER
import com.moengage.core.internal.rest.interceptor.InterceptorRequestHandler
import com.moengage.core.internal.storage.database.DbAdapter
import com.moengage.core.internal.storage.preference.SharedPrefHelper
import java.util.UUID
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Keys in the instance's core preferences; renaming one loses the value already stored under it.
 */
private const val KEY_SDK_ENABLED = "MOE_SDK_ENABLED"
private const val KEY_DATA_TRACKING_OPTED_OUT = "MOE_DATA_TRACKING_OPTED_OUT"
private const val KEY_USER_UNREGISTERED = "MOE_USER_UNREGISTERED"
private const val KEY_UNIQUE_ID = "MOE_UNIQUE_ID"
private const val KEY_DEVICE_ID = "MOE_DEVICE_UNIQUE_ID"

/**
 * Core's services for the modules: each instance's storage and state, its observer registry
 * (the notifier of app, tracking and user state) and its request interceptor handlers.
 */
object CoreInternalHelper {

    private val tag = "Core_CoreInternalHelper"
    /**
     * One accessor per instance id, so all callers for an instance share the same preference and
     * database objects.
     */
    private val dataAccessors = mutableMapOf<String, DataAccessor>()
    /**
     * Observer sets per instance id, made empty on first registration or first notification.
     */
    private val appStateObservers = mutableMapOf<String, MutableSet<AppStateObserver>>()
    private val trackingStateObservers = mutableMapOf<String, MutableSet<SdkTrackingStateObserver>>()
    private val userStateObservers = mutableMapOf<String, MutableSet<UserStateObserver>>()

    /**
     * The instance's preferences ("moe_core_<instance id>") and database
     * ("MOEInteractions_<instance id>"), opened with the application context.
     */
    fun getDataAccessor(context: Context, sdkInstance: SdkInstance): DataAccessor =
        getDataAccessor(context, sdkInstance.instanceMeta.instanceId)

    /**
     * Locked on the map so two threads asking at once get the same accessor instead of opening
     * two.
     */
    private fun getDataAccessor(context: Context, instanceId: String): DataAccessor = synchronized(dataAccessors) {
        dataAccessors.getOrPut(instanceId) {
            // The application context keeps the cached accessor from holding an activity; when it
            // is null the given context is used.
            val appContext = context.applicationContext ?: context
            DataAccessor(
                SharedPrefHelper(appContext, "moe_core_$instanceId"),
                DbAdapter(appContext, "MOEInteractions_$instanceId")
            )
        }
    }

    /**
     * The context is not used; the map holds only the instance's authentication handler under
     * AUTHENTICATION_HANDLER.
     */
    fun getInterceptorRequestHandlers(
        context: Context,
        sdkInstance: SdkInstance
    ): Map<String, InterceptorRequestHandler> =
        mapOf(AUTHENTICATION_HANDLER to AuthenticationHandler.getInstance(sdkInstance))

    /** The user's unique id, made on first use and kept. */
    fun getCurrentUserId(context: Context, sdkInstance: SdkInstance): String =
        getOrCreateId(context, sdkInstance, KEY_UNIQUE_ID)

    /** The device's id for the instance, made on first use and kept. */
    fun getDeviceUniqueId(context: Context, sdkInstance: SdkInstance): String =
        getOrCreateId(context, sdkInstance, KEY_DEVICE_ID)

    /**
     * Locked so two first calls cannot each create and store a different UUID; after the first
     * call the stored value is always returned.
     */
    private fun getOrCreateId(context: Context, sdkInstance: SdkInstance, key: String): String = synchronized(this) {
        val preference = getDataAccessor(context, sdkInstance).preference
        preference.getString(key, null) ?: UUID.randomUUID().toString().also { preference.putString(key, it) }
    }

    /**
     * A missing flag counts as enabled, so the SDK starts enabled until SDK_DISABLED is stored.
     */
    fun getSdkStatus(context: Context, sdkInstance: SdkInstance): SdkStatus =
        SdkStatus(getDataAccessor(context, sdkInstance).preference.getBoolean(KEY_SDK_ENABLED, true))

    /** Storage and data center calls need an enabled SDK and a user that is not unregistered. */
    fun isStorageAndAPICallEnabled(context: Context, sdkInstance: SdkInstance): Boolean =
        getSdkStatus(context, sdkInstance).isEnabled &&
            !getDataAccessor(context, sdkInstance).preference.getBoolean(KEY_USER_UNREGISTERED, false)

    /**
     * Takes the instance id directly; a missing flag means tracking is allowed.
     */
    fun isDataTrackingDisabled(context: Context, instanceId: String): Boolean =
        getDataAccessor(context, instanceId).preference.getBoolean(KEY_DATA_TRACKING_OPTED_OUT, false)

    /**
     * add returns false when the observer is already in the set, so registering twice does not
     * cause double calls.
     */
    fun addAppStateObserver(sdkInstance: SdkInstance, observer: AppStateObserver) =
        observersOf(appStateObservers, sdkInstance).add(observer)

    fun addSdkTrackingStateObserver(sdkInstance: SdkInstance, observer: SdkTrackingStateObserver) =
        observersOf(trackingStateObservers, sdkInstance).add(observer)

    fun addUserStateObserver(sdkInstance: SdkInstance, observer: UserStateObserver) =
        observersOf(userStateObservers, sdkInstance).add(observer)

    /**
     * Only finding or creating the set is locked; the returned copy-on-write set can then be
     * iterated while others add to it.
     */
    private fun <T> observersOf(map: MutableMap<String, MutableSet<T>>, sdkInstance: SdkInstance) = synchronized(map) {
        map.getOrPut(sdkInstance.instanceMeta.instanceId) { CopyOnWriteArraySet() }
    }

    /** Tells the instance's app state observers. */
    fun notifyAppState(sdkInstance: SdkInstance, state: AppState) {
        // Passes true as AppStateData's second argument, where tracking and user state pass false.
        observersOf(appStateObservers, sdkInstance).forEach {
            notify(sdkInstance) { it.onStateChange(AppStateData(state, true)) }
        }
    }

    /**
     * Keeps the instance's new tracking state (SDK enabled or disabled, data tracking opted in or
     * out) and tells its observers on the calling thread.
     */
    fun onSdkTrackingStateChange(context: Context, sdkInstance: SdkInstance, state: SdkTrackingState) {
        sdkInstance.logger.log { "$tag onSdkTrackingStateChange() : $state" }
        val preference = getDataAccessor(context, sdkInstance).preference
        when (state) {
            SdkTrackingState.SDK_ENABLED, SdkTrackingState.SDK_DISABLED -> {
                // One flag covers both states: true for SDK_ENABLED, false for SDK_DISABLED.
                preference.putBoolean(KEY_SDK_ENABLED, state == SdkTrackingState.SDK_ENABLED)
                // The status is read back after the write, so the handler gets the value just
                // stored.
                AuthenticationHandler.getInstance(sdkInstance).onSdkStateChanged(getSdkStatus(context, sdkInstance))
            }
            // Stored as opted out: true only for DATA_TRACKING_OPTED_OUT.
            SdkTrackingState.DATA_TRACKING_OPTED_IN, SdkTrackingState.DATA_TRACKING_OPTED_OUT ->
                preference.putBoolean(KEY_DATA_TRACKING_OPTED_OUT, state == SdkTrackingState.DATA_TRACKING_OPTED_OUT)
        }
        // Observers run after the write, so one that reads the preference already sees the new
        // state.
        observersOf(trackingStateObservers, sdkInstance).forEach {
            notify(sdkInstance) { it.onStateChange(SdkTrackingStateData(state, false)) }
        }
    }

    /**
     * Keeps whether the user is unregistered, clears the JWT token once a logout completed (the
     * next user is another one) and tells the instance's user state observers on the calling
     * thread.
     */
    fun onUserStateChange(context: Context, sdkInstance: SdkInstance, state: UserState) {
        sdkInstance.logger.log { "$tag onUserStateChange() : $state" }
        val preference = getDataAccessor(context, sdkInstance).preference
        when (state) {
            // USER_UN_REGISTERED sets the flag and USER_REGISTERED clears it;
            // isStorageAndAPICallEnabled reads it, so calls stop while it is set.
            UserState.USER_REGISTERED, UserState.USER_UN_REGISTERED ->
                preference.putBoolean(KEY_USER_UNREGISTERED, state == UserState.USER_UN_REGISTERED)
            UserState.LOGOUT_COMPLETED -> AuthenticationHandler.getInstance(sdkInstance).onUserChange()
            // Nothing is stored for LOGOUT_STARTED, but observers are still told.
            UserState.LOGOUT_STARTED -> {}
        }
        observersOf(userStateObservers, sdkInstance).forEach {
            notify(sdkInstance) { it.onStateChange(UserStateData(state, false)) }
        }
    }

    /**
     * Any Throwable from one observer is logged and swallowed, so the loop goes on to the next
     * one.
     */
    private fun notify(sdkInstance: SdkInstance, block: () -> Unit) {
        try {
            block()
        } catch (throwable: Throwable) {
            sdkInstance.logger.log(Logger.ERROR, throwable) { "$tag notify() : " }
        }
    }
}
