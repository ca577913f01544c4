/*
 * Key names for reading a sync response; two match the serial names used by PushAmpSyncResponse.
 */
package com.moengage.pushamp.internal.model

internal const val RESPONSE_ATTR_MESSAGE_INFO = "messagesInfo"

internal const val RESPONSE_ATTR_ON_APP_OPEN = "on_app_open"

internal const val RESPONSE_ATTR_RESPONSE_DATA = "data"
