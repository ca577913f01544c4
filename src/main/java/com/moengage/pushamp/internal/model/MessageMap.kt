/*
 * Holds one message as a serializable map of keys to raw JSON values.
 */
package com.moengage.pushamp.internal.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
internal data class MessageMap(val data: Map<String, JsonElement>)
