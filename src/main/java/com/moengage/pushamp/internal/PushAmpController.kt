package com.moengage.pushamp.internal

import android.content.Context
import com.moengage.core.internal.model.SdkInstance

/**
 * Push amp's entry points for one instance.
 */
internal class PushAmpController(private val sdkInstance: SdkInstance) {

    private val tag = "${MODULE_TAG}PushAmpController"

    private val campaignHandler = CampaignHandler(sdkInstance)

    /**
     * Whether campaigns were fetched and shown in this process.
     */
    @Volatile
    var hasSyncedInSession = false

    /**
     * Fetches and shows campaigns in the background on app open.
     */
    fun onAppOpen(context: Context) {
        sdkInstance.logger.log { "$tag onAppOpen() : " }
        campaignHandler.fetchAndShowCampaignsIfRequired(context, hasSyncedInSession, true)
    }

    /**
     * Fetches and shows campaigns on the calling thread.
     */
    fun onBackgroundSync(context: Context) {
        sdkInstance.logger.log { "$tag onBackgroundSync() : " }
        campaignHandler.fetchAndShowCampaigns(context, false)
    }
}
