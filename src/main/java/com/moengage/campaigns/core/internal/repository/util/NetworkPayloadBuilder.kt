/*
 * Builds the request for syncing one stored universal link click. Query parameters are the base
 * request's defaults plus app version, user id and device id, and the click's campaign, time,
 * debug and meta fields are copied from the model into the payload.
 */
package com.moengage.campaigns.core.internal.repository.util

import com.moengage.campaigns.core.internal.model.ulink.UniversalClickTrackPayload
import com.moengage.campaigns.core.internal.model.ulink.UniversalLinkClickMeta
import com.moengage.campaigns.core.internal.model.ulink.UniversalLinkClickTrackRequestData
import com.moengage.core.internal.model.AppMeta
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.network.BaseRequest
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

internal class NetworkPayloadBuilder(private val sdkInstance: SdkInstance) {

    private val tag = "CAMPAIGNS_CORE_1.3.0_NetworkPayloadBuilder"

    /**
     * The click track request: the instance's common query parameters with the app version, the
     * user and the device, then the click itself.
     */
    fun buildUniversalLinkClickTrackRequestData(
        baseRequest: BaseRequest,
        universalLinkClickMeta: UniversalLinkClickMeta,
        appMeta: AppMeta,
        currentUserId: String?,
        deviceId: String?
    ): UniversalLinkClickTrackRequestData {
        sdkInstance.logger.log { "$tag buildUniversalLinkClickTrackRequestData(): " }
        // With Map plus, later entries win, so these three keys replace any same-named default; a
        // null user or device id becomes JSON null.
        val queryParams = JsonObject(
            baseRequest.defaultParams + mapOf(
                "app_version_name" to JsonPrimitive(appMeta.versionName),
                "unique_id" to JsonPrimitive(currentUserId),
                "moe_device_id" to JsonPrimitive(deviceId)
            )
        )
        // The base request is passed on unchanged, and the click's destinationTimeInMillis becomes
        // the payload's click_time.
        return UniversalLinkClickTrackRequestData(
            baseRequest,
            UniversalClickTrackPayload(
                queryParams,
                universalLinkClickMeta.campaignInfo,
                universalLinkClickMeta.destinationTimeInMillis,
                universalLinkClickMeta.debugMeta,
                universalLinkClickMeta.metaData
            )
        )
    }
}
