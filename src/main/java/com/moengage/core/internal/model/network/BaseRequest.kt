package com.moengage.core.internal.model.network

import kotlinx.serialization.json.JsonObject

/**
 * What every data center request of an instance carries: the common query parameters
 * ([defaultParams], among them the app id and the user's unique id) and the common headers.
 * [networkDataEncryptionKey] is null: request payloads are not encrypted.
 */
open class BaseRequest(
    val defaultParams: JsonObject,
    val headers: Map<String, String>,
    val networkDataEncryptionKey: String? = null,
    val shouldCloseConnectionAfterRequest: Boolean = false
) {
    constructor(baseRequest: BaseRequest, shouldCloseConnectionAfterRequest: Boolean = false) : this(
        baseRequest.defaultParams,
        baseRequest.headers,
        baseRequest.networkDataEncryptionKey,
        shouldCloseConnectionAfterRequest
    )
}
