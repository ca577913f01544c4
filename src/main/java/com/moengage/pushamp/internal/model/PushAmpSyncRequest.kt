/*
 * Sync request type that passes the base request and connection-close flag to the parent
 * constructor and carries the payload alongside.
 */
package com.moengage.pushamp.internal.model

import com.moengage.core.internal.model.network.BaseRequest

internal class PushAmpSyncRequest(
  baseRequest: BaseRequest,
  val payload: PushAmpSyncPayload,
  shouldCloseConnectionAfterRequest: Boolean
) : BaseRequest(baseRequest, shouldCloseConnectionAfterRequest)
