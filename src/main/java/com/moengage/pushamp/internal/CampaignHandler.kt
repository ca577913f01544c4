/*
 * Fetches push amp campaigns for one SDK instance and passes each campaign payload to the push
 * handling code. fetchAndShowCampaignsIfRequired only queues fetchAndShowCampaigns as an async job
 * on the instance's task handler. fetchAndShowCampaigns runs under a per-handler lock. It checks a
 * throttle built from the repository's last sync time and the controller's hasSyncedInSession
 * flag, then fetches, shows, and sets that flag. Errors in either method are logged and not
 * rethrown.
 */
package com.moengage.pushamp.internal

import android.content.Context
import com.moengage.core.internal.SdkInstanceManager
import com.moengage.core.internal.exception.NetworkRequestDisabledException
import com.moengage.core.internal.executor.Job
import com.moengage.core.internal.logger.Logger
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.utils.currentMillis
import com.moengage.pushamp.internal.repository.PushAmpRepository
import com.moengage.pushbase.internal.PushHelper

/**
 * Handler class for the PushAmp module to deal with Campaigns feature.
 */
internal class CampaignHandler(
    private val sdkInstance: SdkInstance
) {

    private val tag = "${MODULE_TAG}CampaignHandler"
    /**
     * Held by fetchAndShowCampaigns so that two fetches through the same handler never run at
     * once.
     */
    private val lock = Any()

    /**
     * Submits a background job that fetches and shows campaigns.
     */
    fun fetchAndShowCampaignsIfRequired(
        context: Context,
        hasSyncedInSession: Boolean,
        fromAppOpen: Boolean
    ) {
        try {
            // Only the queuing is guarded here; errors inside the job are caught by
            // fetchAndShowCampaigns itself.
            sdkInstance.taskHandler.execute(
                Job(
                    tag = TAG_PUSH_AMP_DATA_SYNC_JOB,
                    isAsync = true,
                    block = { fetchAndShowCampaigns(context, fromAppOpen) }
                )
            )
        } catch (throwable: Throwable) {
            sdkInstance.logger.log(Logger.ERROR, throwable) { "$tag fetchAndShowCampaignsIfRequired() " }
        }
    }

    /**
     * Makes a network call to fetch the campaigns and shows them, unless a sync already happened in
     * this session within the minimum sync delay.
     * @param fromAppOpen Denotes whether the sync is called from app open or from push received
     */
    fun fetchAndShowCampaigns(context: Context, fromAppOpen: Boolean) {
        synchronized(lock) {
            try {
                sdkInstance.logger.log { "$tag fetchAndShowMessages() : " }
                val repository: PushAmpRepository =
                    PushAmpInstanceProvider.getRepositoryForInstance(context, sdkInstance)
                // An app open uses the fixed 15-minute window, while any other caller uses the
                // largest background interval across all instances, not only this one.
                val minimumDelayCriteria = if (fromAppOpen) {
                    MINIMUM_SYNC_DELAY.toLong()
                } else {
                    getBackgroundSyncInterval(SdkInstanceManager.getAllInstances())
                }
                // The throttle applies only after a sync in this session. Example: with the last
                // sync at 1000000 and a delay of 900000, calls are refused while the current time
                // is below 1900000.
                if (PushAmpInstanceProvider.getControllerForInstance(sdkInstance).hasSyncedInSession
                    && repository.getLastSyncTime() + minimumDelayCriteria > currentMillis()
                ) {
                    sdkInstance.logger.log { "$tag fetchAndShowMessages() : cannot sync, minimum sync delay criteria not met." }
                    return
                }
                // The fromAppOpen flag is passed to the fetch as well as being used for the
                // throttle above.
                val campaigns = repository.fetchCampaigns(fromAppOpen)
                showCampaigns(context, campaigns.campaigns)
                // The flag is set only after fetching and showing return normally, so a failed
                // attempt leaves the throttle as it was.
                PushAmpInstanceProvider.getControllerForInstance(sdkInstance).hasSyncedInSession = true
            } catch (exception: Exception) {
                // A disabled account or SDK is logged without its stack trace; other exceptions
                // keep it.
                if (exception is NetworkRequestDisabledException) {
                    sdkInstance.logger.log(Logger.ERROR) { "$tag fetchAndShowCampaigns() : Account or SDK Disabled." }
                } else {
                    sdkInstance.logger.log(Logger.ERROR, exception) { "$tag fetchAndShowCampaigns() " }
                }
            }
        }
    }

    private fun showCampaigns(context: Context, campaigns: List<Map<String, String>>) {
        sdkInstance.logger.log { "$tag showCampaigns() : " }
        // Payloads are handed on in list order; an empty list shows nothing, yet the session flag
        // is still set.
        campaigns.forEach {
            sdkInstance.logger.log { "$tag showCampaigns(): $it" }
            PushHelper.getInstance().handlePushPayload(context, it)
        }
    }
}
