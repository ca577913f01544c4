/*
 * Checks under Robolectric that click rows written to a legacy "MOEInteractions" database end up
 * in the default instance's repository once the SDK initialises. The test seeds three rows and
 * closes the old adapter so the file can go. It then initialises the default instance and polls
 * for the old file to vanish before comparing the stored clicks with the seeded list.
 */
package com.moengage.campaigns.core.internal.repository.local

import com.moengage.campaigns.core.internal.repository.CampaignsCoreRepository
import com.moengage.campaigns.core.internal.repository.entity.ulink.UniversalLinkClickMetaEntity
import com.moengage.core.DataCenter
import com.moengage.core.MoEngage
import com.moengage.core.internal.SdkInstanceManager
import com.moengage.core.internal.storage.database.DbAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DatabaseMigrationHandlerTest {

    @Test
    fun `the clicks of the old database move to the new default instance's database`() {
        val app = RuntimeEnvironment.getApplication()
        val old = DbAdapter(app, "MOEInteractions")
        val helper = MarshallingHelper()
        // Each entity gets a distinct id, a distinct time (10, 20, 30) and distinct JSON strings,
        // so the equality check below catches lost fields or reordered rows.
        val clicks = (1..3).map { UniversalLinkClickMetaEntity(it, "{\"moeq\":\"m$it\"}", it * 10L, "null", "{\"request_id\":\"r$it\"}") }
        clicks.forEach { old.insert("ULINK_DATA_POINTS", helper.universalClickMetaEntityToContentValues(it)) }
        old.close()

        MoEngage.initialiseDefaultInstance(MoEngage.Builder(app, "MIGRATED_APP", DataCenter.DATA_CENTER_1).build())
        val repository = CampaignsCoreRepository.repository(SdkInstanceManager.defaultInstance!!, app)
        val start = System.currentTimeMillis()
        // The polling leaves room for the migration to finish asynchronously. It checks every 20
        // ms for at most 5000 ms, and on timeout it falls through to the assertions below.
        while (app.getDatabasePath("MOEInteractions").exists() && System.currentTimeMillis() - start < 5000) Thread.sleep(20)

        assertFalse(app.getDatabasePath("MOEInteractions").exists())
        // A limit of 10 covers all three rows, so the comparison requires every field and the
        // original order to survive the move.
        assertEquals(clicks, repository.getUniversalLinkClickEntities(10))
    }
}
