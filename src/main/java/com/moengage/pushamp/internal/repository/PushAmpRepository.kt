/*
 * Fetches push amp campaigns for an instance by combining the local store, which gives the common
 * request and the last sync time, with the remote repository, which calls the data center.
 * fetchCampaigns checks that the app, the module and storage are enabled, builds the payload,
 * sends it, records the new sync time and flattens each message's data into a string map.
 */
package com.moengage.pushamp.internal.repository

import com.moengage.core.internal.exception.NetworkRequestDisabledException
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.utils.currentMillis
import com.moengage.pushamp.internal.PARAM_IS_APP_OPEN
import com.moengage.pushamp.internal.PARAM_LAST_UPDATED
import com.moengage.pushamp.internal.model.CampaignData
import com.moengage.pushamp.internal.model.PushAmpSyncPayload
import com.moengage.pushamp.internal.model.PushAmpSyncRequest
import com.moengage.pushamp.internal.repository.local.LocalRepositoryImpl
import com.moengage.pushamp.internal.repository.remote.RemoteRepositoryImpl
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

internal class PushAmpRepository(
    private val localRepository: LocalRepositoryImpl,
    private val remoteRepository: RemoteRepositoryImpl,
    private val sdkInstance: SdkInstance
) {

    fun getLastSyncTime(): Long = localRepository.getLastSyncTime()

    /**
     * Fetches the campaigns from the data center and keeps the time of this sync. Throws when
     * the module is disabled or the request fails.
     */
    @Throws(NetworkRequestDisabledException::class)
    fun fetchCampaigns(fromAppOpen: Boolean): CampaignData {
        // The enable checks come first, so when they fail nothing is sent and the stored sync time
        // stays as it was.
        if (!isModuleEnabled()) throw NetworkRequestDisabledException("Account/SDK disabled.")
        val baseRequest = localRepository.getBaseRequest()
        // The instance's common parameters (app, user) plus this sync's.
        val payload = PushAmpSyncPayload(buildJsonObject {
            // Each default parameter is copied first, and the two keys put below it replace any
            // default with the same name.
            baseRequest.defaultParams.forEach { (key, value) -> put(key, value) }
            // Sends the previous sync's time, read before the new time is stored further down.
            put(PARAM_LAST_UPDATED, getLastSyncTime())
            put(PARAM_IS_APP_OPEN, fromAppOpen)
        })
        val response = remoteRepository.fetchCampaignsFromServer(
            PushAmpSyncRequest(baseRequest, payload, !fromAppOpen)
        )
        // The new time is stored only after the call returns, so a request that throws keeps the
        // old sync time. In the flattening below, the text "abc" becomes abc, the number 5 becomes
        // "5" and an object becomes its JSON text.
        localRepository.storeLastSyncTime(currentMillis())
        // Text values are kept as they are; other values as their JSON.
        return CampaignData(response.messagesInfo.map { message ->
            message.data.mapValues { (_, value) ->
                if (value is JsonPrimitive && value.isString) value.content else value.toString()
            }
        })
    }

    /**
     * All three must hold: the remote app flag, the remote push amp flag and the local storage and
     * API switch.
     */
    private fun isModuleEnabled(): Boolean {
        return sdkInstance.remoteConfig.isAppEnabled &&
            sdkInstance.remoteConfig.moduleStatus.isPushAmpEnabled &&
            localRepository.isStorageAndAPICallEnabled()
    }
}
