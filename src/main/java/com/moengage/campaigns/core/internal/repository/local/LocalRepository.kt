/*
 * Declares the storage operations for universal link clicks, along with common SDK state lookups,
 * so callers can work without touching the database directly. In LocalRepositoryImpl, the click
 * methods return -1 or an empty list on failure instead of throwing.
 */
package com.moengage.campaigns.core.internal.repository.local

import com.moengage.campaigns.core.internal.repository.entity.ulink.UniversalLinkClickMetaEntity
import com.moengage.core.exceptions.InvalidEncryptionKeyException
import com.moengage.core.internal.model.SdkStatus
import com.moengage.core.internal.model.network.BaseRequest
import org.json.JSONException

internal interface LocalRepository {

    /*
        Universal Link Data Points
     */

    fun addUniversalLinkClick(clickMeta: UniversalLinkClickMetaEntity): Long

    /**
     * Matches the row by the entity's id, so the entity should carry the id read back from
     * storage.
     */
    fun updateUniversalLinkClick(clickMeta: UniversalLinkClickMetaEntity): Int

    /**
     * In LocalRepositoryImpl this returns at most batchSize rows, the earliest event_timestamp
     * first.
     */
    fun getUniversalLinkClickEntities(batchSize: Int): List<UniversalLinkClickMetaEntity>

    fun deleteUniversalLinkClick(id: Int): Int

    fun deleteUniversalLinkClicks(): Int

    /*
        Common
     */

    @Throws(InvalidEncryptionKeyException::class, JSONException::class)
    fun getBaseRequest(): BaseRequest?

    fun isDataTrackingDisabled(): Boolean

    /**
     * In LocalRepositoryImpl this removes only the universal link click rows.
     */
    fun clearData()

    fun isStorageAndAPICallEnabled(): Boolean

    fun getSdkStatus(): SdkStatus

    fun getCurrentUserId(): String?

    fun getDeviceUniqueId(): String?
}
