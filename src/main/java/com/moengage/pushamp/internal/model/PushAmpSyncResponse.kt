/*
 * Decoded sync response; because both fields have defaults, a missing key decodes to an empty
 * message list or false.
 */
package com.moengage.pushamp.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class PushAmpSyncResponse(
  val messagesInfo: List<MessageMap> = emptyList(),
  @SerialName("on_app_open") val isAppOpen: Boolean = false
)
