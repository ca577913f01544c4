/*
 * Converts universal link click entities to ContentValues for writing and back from a cursor row.
 * Writing looks columns up by name, while reading uses fixed column indexes, so the indexes must
 * match the projection the query used. Neither method parses the text fields; they are stored and
 * returned as the entity holds them.
 */
package com.moengage.campaigns.core.internal.repository.local

import android.content.ContentValues
import android.database.Cursor
import com.moengage.campaigns.core.internal.repository.entity.ulink.UniversalLinkClickMetaEntity
import com.moengage.core.internal.storage.database.contract.COLUMN_NAME_ID
import com.moengage.core.internal.storage.database.contract.ULINK_COLUMN_INDEX_CAMPAIGN_INFO
import com.moengage.core.internal.storage.database.contract.ULINK_COLUMN_INDEX_DEBUG_META
import com.moengage.core.internal.storage.database.contract.ULINK_COLUMN_INDEX_EVENT_TIMESTAMP
import com.moengage.core.internal.storage.database.contract.ULINK_COLUMN_INDEX_ID
import com.moengage.core.internal.storage.database.contract.ULINK_COLUMN_INDEX_META
import com.moengage.core.internal.storage.database.contract.ULINK_COLUMN_NAME_CAMPAIGN_INFO
import com.moengage.core.internal.storage.database.contract.ULINK_COLUMN_NAME_DEBUG_META
import com.moengage.core.internal.storage.database.contract.ULINK_COLUMN_NAME_EVENT_TIMESTAMP
import com.moengage.core.internal.storage.database.contract.ULINK_COLUMN_NAME_META

/**
 * Converts click entities to and from ULINK_DATA_POINTS rows.
 */
internal class MarshallingHelper {

    /** The row id is written only when the entity has one (not -1). */
    fun universalClickMetaEntityToContentValues(entity: UniversalLinkClickMetaEntity) = ContentValues().apply {
        // -1 marks an entity that was never stored, so a new click carries no id key and the row
        // id is left to the database.
        if (entity.id != -1) put(COLUMN_NAME_ID, entity.id)
        // Campaign info, debug meta and meta are already text in the entity and go in as they are.
        put(ULINK_COLUMN_NAME_CAMPAIGN_INFO, entity.campaignInfo)
        // The click time goes into the event timestamp column and is read back with getLong.
        put(ULINK_COLUMN_NAME_EVENT_TIMESTAMP, entity.clickTimestamp)
        put(ULINK_COLUMN_NAME_DEBUG_META, entity.debugMeta)
        put(ULINK_COLUMN_NAME_META, entity.meta)
    }

    /** Reads the cursor's current row, in UNIVERSAL_LINK_DATA_POINTS_PROJECTION order. */
    fun cursorToUniversalClickMetaEntity(cursor: Cursor) = UniversalLinkClickMetaEntity(
        id = cursor.getInt(ULINK_COLUMN_INDEX_ID),
        campaignInfo = cursor.getString(ULINK_COLUMN_INDEX_CAMPAIGN_INFO),
        clickTimestamp = cursor.getLong(ULINK_COLUMN_INDEX_EVENT_TIMESTAMP),
        debugMeta = cursor.getString(ULINK_COLUMN_INDEX_DEBUG_META),
        meta = cursor.getString(ULINK_COLUMN_INDEX_META)
    )
}
