/*
 * Turns ApiManager's NetworkResponse into a PushAmpSyncResponse. A success body is decoded from
 * JSON with the default serializer. A failure becomes an IllegalStateException that carries the
 * error code and message, so callers deal with a single exception path.
 */
package com.moengage.pushamp.internal.repository.remote

import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.rest.ResponseFailure
import com.moengage.core.internal.rest.ResponseSuccess
import com.moengage.core.internal.utils.defaultJsonSerializer
import com.moengage.pushamp.internal.MODULE_TAG
import com.moengage.pushamp.internal.model.PushAmpSyncRequest
import com.moengage.pushamp.internal.model.PushAmpSyncResponse

internal class RemoteRepositoryImpl(
    private val sdkInstance: SdkInstance,
    private val apiManager: ApiManager
) {

    private val tag = "${MODULE_TAG}RemoteRepositoryImpl"

    /**
     * Returns the server's answer; a failed request throws.
     */
    fun fetchCampaignsFromServer(request: PushAmpSyncRequest): PushAmpSyncResponse {
        sdkInstance.logger.log { "$tag fetchCampaignsFromServer() : " }
        // A success body that does not decode as PushAmpSyncResponse also throws, from the
        // decoder.
        return when (val response = apiManager.fetchCampaigns(request)) {
            is ResponseSuccess -> defaultJsonSerializer.decodeFromString(
                PushAmpSyncResponse.serializer(),
                response.data
            )
            is ResponseFailure -> throw IllegalStateException(
                "Push amp sync failed: ${response.errorCode} ${response.errorMessage}"
            )
        }
    }
}
