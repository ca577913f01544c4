/*
 * Keeps push amp's local state for one SDK instance: the last sync time in that instance's
 * preferences, plus the base request and the storage and API-call check, both taken from core
 * helpers for this context and instance.
 */
package com.moengage.pushamp.internal.repository.local

import android.content.Context
import com.moengage.core.internal.CoreInternalHelper
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.database.DataAccessor
import com.moengage.core.internal.model.network.BaseRequest
import com.moengage.core.internal.utils.getBaseRequest

private const val KEY_LAST_SYNC_TIME = "MOE_LAST_PUSH_AMP_SYNC_TIME"

internal class LocalRepositoryImpl(
    private val context: Context,
    private val dataAccessor: DataAccessor,
    private val sdkInstance: SdkInstance
) {

    /**
     * Returns 0 when no sync time has been stored yet.
     */
    fun getLastSyncTime(): Long = dataAccessor.preference.getLong(KEY_LAST_SYNC_TIME, 0)

    fun storeLastSyncTime(time: Long) {
        dataAccessor.preference.putLong(KEY_LAST_SYNC_TIME, time)
    }

    fun getBaseRequest(): BaseRequest = getBaseRequest(context, sdkInstance)

    fun isStorageAndAPICallEnabled(): Boolean =
        CoreInternalHelper.isStorageAndAPICallEnabled(context, sdkInstance)
}
