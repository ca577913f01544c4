/*
 * Copies every row of the ULINK_DATA_POINTS table from the previous database adapter into the
 * current one. migrate() runs this single table copy. Each row is read from the cursor into an
 * entity by MarshallingHelper, then turned back into content values for the insert, so both
 * databases rely on the same column mapping. Any failure is logged and ends the copy, rows
 * inserted before it stay in the new database, and the cursor is closed in every case.
 */
package com.moengage.campaigns.core.internal.repository.local

import android.database.Cursor
import com.moengage.core.internal.logger.Logger
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.database.QueryParams
import com.moengage.core.internal.storage.database.DbAdapter
import com.moengage.core.internal.storage.database.contract.UNIVERSAL_LINK_DATA_POINTS_PROJECTION

/**
 * Handler to handle the migration of data from old db file to the new one.
 */
internal class DatabaseMigrationHandler(
    private val sdkInstance: SdkInstance,
    private val previousDbAdapter: DbAdapter,
    private val currentDbAdapter: DbAdapter,
) {
    private val tag: String = "CAMPAIGNS_CORE_1.3.0_DatabaseMigrationHelper"

    /**
     * One helper instance is reused for every row of the copy.
     */
    private val marshallingHelper = MarshallingHelper()

    fun migrate() {
        migrateUniversalLinkDataPointsTable()
    }

    private fun migrateUniversalLinkDataPointsTable() {
        var cursor: Cursor? = null
        try {
            sdkInstance.logger.log { "$tag migrateUniversalLinkDataPointsTable(): started" }
            cursor = previousDbAdapter.query(
                "ULINK_DATA_POINTS",
                QueryParams(UNIVERSAL_LINK_DATA_POINTS_PROJECTION, null)
            )

            // A null cursor or a false moveToFirst means the old table is empty or unreadable, so
            // nothing is inserted and the completion log still runs.
            if (cursor?.moveToFirst() == true) {
                do {
                    currentDbAdapter.insert(
                        "ULINK_DATA_POINTS",
                        marshallingHelper.universalClickMetaEntityToContentValues(
                            marshallingHelper.cursorToUniversalClickMetaEntity(cursor)
                        )
                    )
                } while (cursor.moveToNext())
            }

            sdkInstance.logger.log { "$tag migrateUniversalLinkDataPointsTable(): completed" }
        } catch (throwable: Throwable) {
            sdkInstance.logger.log(Logger.ERROR, throwable) {
                "$tag migrateUniversalLinkDataPointsTable(): "
            }
        } finally {
            // Closing in finally releases the cursor even when the query or an insert throws.
            cursor?.close()
        }
    }
}
