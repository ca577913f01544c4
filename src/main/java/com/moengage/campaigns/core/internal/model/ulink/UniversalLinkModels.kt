package com.moengage.campaigns.core.internal.model.ulink

import com.moengage.core.internal.model.network.BaseRequest
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject

/** The campaign a universal link belongs to: its `moeq` query parameter. */
@Serializable
internal data class UniversalLinkParams(@SerialName("moeq") val moeq: String)

/** Failed sync attempts of a click: how many, and the last (up to 5 distinct) error codes. */
@Serializable
internal data class UniversalLinkClickDebugMetaData(
    @SerialName("retry_count") val retryCount: Int,
    @SerialName("retry_reason") val retryReason: JsonArray
)

@Serializable
internal data class UniversalLinkClickMetaData(@SerialName("request_id") val requestId: String)

/**
 * A stored universal link click; [id] is its row id (-1 before it is stored).
 */
internal data class UniversalLinkClickMeta(
    val id: Int = -1,
    val campaignInfo: UniversalLinkParams,
    val destinationTimeInMillis: Long,
    val debugMeta: UniversalLinkClickDebugMetaData?,
    val metaData: UniversalLinkClickMetaData
)

/** The body of a click track request. */
@Serializable
internal data class UniversalClickTrackPayload(
    @SerialName("query_params") val queryParams: JsonObject,
    @SerialName("campaign_info") val campaignInfo: UniversalLinkParams,
    @SerialName("click_time") val clickTime: Long,
    @SerialName("debug_meta") val debugMeta: UniversalLinkClickDebugMetaData?,
    @SerialName("meta") val metaData: UniversalLinkClickMetaData
)

internal class UniversalLinkClickTrackRequestData(
    baseRequest: BaseRequest,
    val payload: UniversalClickTrackPayload
) : BaseRequest(baseRequest)
