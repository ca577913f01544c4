package com.moengage.core.internal.model.network

import kotlinx.serialization.json.JsonObject

/**
 * What every data center request of an instance carries: the app id, the common query
 * parameters ([defaultParams]), the user's unique id and the common headers.
 * [networkDataEncryptionKey] is null: request payloads are not encrypted.
 */
open class BaseRequest(
    val appId: String,
    val defaultParams: JsonObject,
    val uniqueId: String,
    val headers: Map<String, String>,
    val networkDataEncryptionKey: String? = null,
    val shouldCloseConnectionAfterRequest: Boolean = false
) {
    constructor(baseRequest: BaseRequest, shouldCloseConnectionAfterRequest: Boolean = false) : this(
        baseRequest.appId,
        baseRequest.defaultParams,
        baseRequest.uniqueId,
        baseRequest.headers,
        baseRequest.networkDataEncryptionKey,
        shouldCloseConnectionAfterRequest
    )
}
