/*
 * Reacts to app, SDK tracking and user state notifications for one SDK instance. Each public
 * onStateChange either queues its private handler on the SDK task handler or runs it at once on
 * the caller's thread, as the data's shouldHandleAsync flag says. App foreground and background
 * are passed to the universal link click handler. Tracking states SDK_DISABLED and
 * DATA_TRACKING_OPTED_OUT, and the user state USER_UN_REGISTERED, clear the campaigns data held by
 * this instance's CampaignsCoreRepository.
 */
package com.moengage.campaigns.core.internal.observers

import android.content.Context
import com.moengage.campaigns.core.internal.repository.CampaignsCoreRepository
import com.moengage.campaigns.core.internal.ulink.UniversalLinkClickHandler
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.notifier.appstate.AppState
import com.moengage.core.internal.notifier.appstate.AppStateData
import com.moengage.core.internal.notifier.appstate.AppStateObserver
import com.moengage.core.internal.notifier.state.SdkTrackingState
import com.moengage.core.internal.notifier.state.SdkTrackingStateData
import com.moengage.core.internal.notifier.state.SdkTrackingStateObserver
import com.moengage.core.internal.notifier.state.UserState
import com.moengage.core.internal.notifier.state.UserStateData
import com.moengage.core.internal.notifier.state.UserStateObserver

internal class CampaignsCoreStateObserver(
    private val context: Context,
    private val sdkInstance: SdkInstance
) : AppStateObserver, SdkTrackingStateObserver, UserStateObserver {

    private val tag = "CAMPAIGNS_CORE_1.3.0_CampaignsCoreStateObserver"

    override fun onStateChange(data: AppStateData) {
        sdkInstance.logger.log { "$tag onStateChange() : $data" }
        // When the flag is true, the work is queued and the return stops it from also running
        // inline. When it is false, the handler runs on the calling thread before this method
        // returns.
        if (data.shouldHandleAsync) {
            sdkInstance.taskHandler.submitRunnable {
                handleAppStateChange(data)
            }
            return
        }
        handleAppStateChange(data)
    }

    private fun handleAppStateChange(data: AppStateData) {
        sdkInstance.logger.log { "$tag handleAppStateChange() : $data" }
        when (data.state) {
            AppState.ON_FOREGROUND -> {
                // Going to foreground asks the handler to sync click data it has stored. The
                // handler is fetched per SdkInstance and always gets the application context.
                UniversalLinkClickHandler.getInstance(sdkInstance)
                    .syncUniversalLinkClickData(context.applicationContext)
            }
            // Going to background passes the event to the same per-instance handler.
            AppState.ON_BACKGROUND -> {
                UniversalLinkClickHandler.getInstance(sdkInstance)
                    .onAppBackground(context.applicationContext)
            }
        }
    }

    override fun onStateChange(data: SdkTrackingStateData) {
        // Unlike the other two observers, this log line leaves out the data.
        sdkInstance.logger.log { "$tag onStateChange() : " }
        if (data.shouldHandleAsync) {
            sdkInstance.taskHandler.submitRunnable {
                handleSdkTrackingStateChange(data)
            }
            return
        }

        handleSdkTrackingStateChange(data)
    }

    private fun handleSdkTrackingStateChange(data: SdkTrackingStateData) {
        sdkInstance.logger.log { "$tag handleSdkTrackingStateChange() : ${data.state}" }
        when (data.state) {
            // Both states wipe local campaigns data through the repository cached for this
            // instance. All other tracking states fall into the empty branch and change nothing.
            SdkTrackingState.SDK_DISABLED,
            SdkTrackingState.DATA_TRACKING_OPTED_OUT -> {
                with(CampaignsCoreRepository) { sdkInstance.repository(context) }
                    .clearData()
            }
            else -> {}
        }
    }

    override fun onStateChange(data: UserStateData) {
        sdkInstance.logger.log {
            "$tag onStateChange() : $data"
        }
        if (data.shouldHandleAsync) {
            sdkInstance.taskHandler.submitRunnable {
                handleUserStateChange(data)
            }
            return
        }
        handleUserStateChange(data)
    }

    private fun handleUserStateChange(data: UserStateData) {
        sdkInstance.logger.log {
            "$tag handleUserStateChange() : $data"
        }
        when (data.state) {
            // Only unregistration clears data here, using the same repository call as the
            // tracking-state handler.
            UserState.USER_UN_REGISTERED -> {
                with(CampaignsCoreRepository) { sdkInstance.repository(context) }
                    .clearData()
            }
            else -> {}
        }
    }
}
