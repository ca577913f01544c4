/*
 * Implements LocalRepository on the core SDK's DataAccessor database adapter for the
 * ULINK_DATA_POINTS table, and forwards the common state queries to CoreInternalHelper with this
 * context and SDK instance. Each table method converts between entities and rows with a new
 * MarshallingHelper, logs the call, and catches any Throwable. Instead of an exception, callers
 * get a fallback value: -1 for insert, update and delete results, and an empty list for reads. The
 * delegating methods have no such guard, and getBaseRequest declares the exceptions it can pass
 * on.
 */
package com.moengage.campaigns.core.internal.repository.local

import android.content.Context
import android.database.Cursor
import com.moengage.campaigns.core.internal.repository.entity.ulink.UniversalLinkClickMetaEntity
import com.moengage.core.exceptions.InvalidEncryptionKeyException
import com.moengage.core.internal.CoreInternalHelper
import com.moengage.core.internal.logger.Logger
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.SdkStatus
import com.moengage.core.internal.model.database.DataAccessor
import com.moengage.core.internal.model.database.QueryParams
import com.moengage.core.internal.model.database.WhereClause
import com.moengage.core.internal.model.network.BaseRequest
import com.moengage.core.internal.storage.database.contract.UNIVERSAL_LINK_DATA_POINTS_PROJECTION
import com.moengage.core.internal.utils.getBaseRequest
import org.json.JSONException

internal class LocalRepositoryImpl(
    val context: Context,
    private val dataAccessor: DataAccessor,
    private val sdkInstance: SdkInstance,
) : LocalRepository {

    private val tag = "CAMPAIGNS_CORE_1.3.0_LocalRepositoryImpl"

    /**
     * Returns the adapter's insert result unchanged, or -1 when the insert throws.
     */
    override fun addUniversalLinkClick(clickMeta: UniversalLinkClickMetaEntity): Long {
        try {
            sdkInstance.logger.log { "$tag addUniversalLinkClick(): $clickMeta" }
            return dataAccessor.dbAdapter.insert(
                "ULINK_DATA_POINTS",
                MarshallingHelper().universalClickMetaEntityToContentValues(clickMeta)
            )
        } catch (t: Throwable) {
            sdkInstance.logger.log(Logger.ERROR, t) { "$tag addUniversalLinkClick(): " }
        }
        return -1
    }

    override fun updateUniversalLinkClick(clickMeta: UniversalLinkClickMetaEntity): Int {
        try {
            sdkInstance.logger.log { "$tag updateUniversalLinkClick(): " }
            // Writes every mapped field of the entity into the row whose _id equals clickMeta.id
            // and returns the adapter's affected count.
            return dataAccessor.dbAdapter.update(
                table = "ULINK_DATA_POINTS",
                contentValues = MarshallingHelper().universalClickMetaEntityToContentValues(clickMeta),
                whereClause = WhereClause(clause = "_id = ?", args = arrayOf(clickMeta.id.toString()))
            )
        } catch (t: Throwable) {
            sdkInstance.logger.log(Logger.ERROR, t) { "$tag updateUniversalLinkClick(): " }
        }
        return -1
    }

    override fun getUniversalLinkClickEntities(batchSize: Int): List<UniversalLinkClickMetaEntity> {
        var cursor: Cursor? = null
        try {
            sdkInstance.logger.log { "$tag getUniversalLinkClick(): " }
            // Ascending event_timestamp together with the limit selects the oldest rows. For
            // example, batchSize 50 over 120 stored rows yields the 50 earliest clicks.
            cursor = dataAccessor.dbAdapter.query(
                "ULINK_DATA_POINTS",
                QueryParams(
                    UNIVERSAL_LINK_DATA_POINTS_PROJECTION,
                    null,
                    orderBy = "event_timestamp ASC",
                    limit = batchSize
                )
            )
            // The early return still passes through finally, so the cursor is closed.
            if (cursor == null || cursor.count == 0) {
                sdkInstance.logger.log { "$tag getUniversalLinkClick(): cursor is null or empty" }
                return listOf()
            }

            val marshallingHelper = MarshallingHelper()
            val clickMetaEntities: MutableList<UniversalLinkClickMetaEntity> = mutableListOf()
            // The query returns the cursor before its first row, so moveToNext visits each row
            // once, starting with the first.
            while (cursor.moveToNext()) {
                clickMetaEntities.add(marshallingHelper.cursorToUniversalClickMetaEntity(cursor))
            }
            return clickMetaEntities
        } catch (t: Throwable) {
            sdkInstance.logger.log(Logger.ERROR, t) { "$tag getUniversalLinkClick(): " }
        } finally {
            cursor?.close()
        }
        // Reached only after an exception was caught and logged.
        return listOf()
    }

    override fun deleteUniversalLinkClick(id: Int): Int {
        try {
            sdkInstance.logger.log { "$tag deleteUniversalLinkClick(): " }
            // Deletes by _id and returns the adapter's count, which can be zero when no row has
            // that id.
            return dataAccessor.dbAdapter.delete(
                table = "ULINK_DATA_POINTS",
                whereClause = WhereClause(clause = "_id = ?", args = arrayOf(id.toString()))
            )
        } catch (t: Throwable) {
            sdkInstance.logger.log(Logger.ERROR, t) { "$tag deleteUniversalLinkClick(): " }
        }
        return -1
    }

    override fun deleteUniversalLinkClicks(): Int {
        try {
            sdkInstance.logger.log { "$tag deleteUniversalLinkClicks(): " }
            // Empties the whole table regardless of how many rows it holds.
            return dataAccessor.dbAdapter.deleteAll("ULINK_DATA_POINTS")
        } catch (t: Throwable) {
            sdkInstance.logger.log(Logger.ERROR, t) { "$tag deleteUniversalLinkClicks(): " }
        }
        return -1
    }

    @Throws(InvalidEncryptionKeyException::class, JSONException::class)
    override fun getBaseRequest(): BaseRequest? {
        return getBaseRequest(context = context, sdkInstance = sdkInstance)
    }

    override fun getCurrentUserId(): String? {
        return CoreInternalHelper.getCurrentUserId(context, sdkInstance)
    }

    override fun getDeviceUniqueId(): String? {
        return CoreInternalHelper.getDeviceUniqueId(context, sdkInstance)
    }

    override fun clearData() {
        try {
            sdkInstance.logger.log { "$tag clearData(): " }
            // deleteUniversalLinkClicks already catches its own failures, so this catch only
            // covers the logging call.
            deleteUniversalLinkClicks()
        } catch (t: Throwable) {
            sdkInstance.logger.log(Logger.ERROR, t) { "$tag clearData(): " }
        }
    }

    override fun isStorageAndAPICallEnabled(): Boolean {
        return CoreInternalHelper.isStorageAndAPICallEnabled(context, sdkInstance)
    }

    override fun getSdkStatus(): SdkStatus {
        return CoreInternalHelper.getSdkStatus(context, sdkInstance)
    }

    override fun isDataTrackingDisabled(): Boolean {
        // Unlike the other lookups, this passes the instance id rather than the whole SDK
        // instance.
        return CoreInternalHelper.isDataTrackingDisabled(context, sdkInstance.instanceMeta.instanceId)
    }
}
