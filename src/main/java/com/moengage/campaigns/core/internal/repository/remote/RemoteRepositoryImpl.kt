/*
 * Serves click sync for the remote repository by logging and passing each request unchanged to
 * ApiManager, which builds the HTTP call and turns exceptions into a failure response.
 */
package com.moengage.campaigns.core.internal.repository.remote

import com.moengage.campaigns.core.internal.model.ulink.UniversalLinkClickTrackRequestData
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.rest.NetworkResponse

internal class RemoteRepositoryImpl(
    private val apiManager: ApiManager,
    private val sdkInstance: SdkInstance
) : RemoteRepository {

    private val tag = "CAMPAIGNS_CORE_1.3.0_RemoteRepositoryImpl"

    override fun syncUniversalLinkClick(request: UniversalLinkClickTrackRequestData): NetworkResponse {
        sdkInstance.logger.log { "$tag syncUniversalLinkClick(): " }
        return apiManager.syncUniversalLinkClicks(request)
    }
}
