/*
 * Request body for a push sync, serializing its query parameters under the key query_params.
 */
package com.moengage.pushamp.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
internal data class PushAmpSyncPayload(
  @SerialName("query_params") val queryParams: JsonObject,
)
