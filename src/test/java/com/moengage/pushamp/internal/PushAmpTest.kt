/*
 * Tests push-amp syncing, which fetches campaigns and shows them as notifications. It covers when
 * a sync may run and how background syncs are scheduled through WorkManager. campaigns() builds a
 * messagesInfo body with one notification payload per id. setLastSync writes the stored last sync
 * time through LocalRepositoryImpl, so tests can move past the minimum-delay window without
 * waiting. The tests cover an app open, the rules for errors and delays, and a background worker
 * that syncs eligible instances and then schedules its next run.
 */
package com.moengage.pushamp.internal

import android.app.Activity
import android.app.Notification
import androidx.work.*
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.model.WorkSpec
import androidx.work.impl.utils.futures.SettableFuture
import com.moengage.*
import com.moengage.core.DataCenter
import com.moengage.core.MoEngage
import com.moengage.core.internal.CoreInternalHelper
import com.moengage.core.internal.SdkInstanceManager
import com.moengage.core.internal.global.GlobalState
import com.moengage.core.internal.model.remoteconfig.*
import com.moengage.pushamp.internal.repository.local.LocalRepositoryImpl
import com.moengage.pushamp.internal.work.PushAmpSyncWorker
import kotlinx.serialization.json.*
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.UUID
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class PushAmpTest {
    private val app = RuntimeEnvironment.getApplication()
    private val dc = FakeDataCenter()

    @After
    fun tearDown() = dc.close()

    /**
     * For ids "1" and "2" the body is {"messagesInfo":[{"data":{...}},{"data":{...}}]}. Each entry
     * has title T<id>, alert M<id>, campaign id <id>, and moe_app_id set to appId, which ties it
     * to that instance.
     */
    private fun campaigns(appId: String, vararg ids: String) = MockResponse().setBody(
        ids.joinToString(",", """{"messagesInfo":[""", "]}") {
            """{"data":{"gcm_title":"T$it","gcm_alert":"M$it","gcm_campaign_id":"$it","moe_app_id":"$appId"}}"""
        })

    /**
     * Looks up the instance by app id; the `!!` fails if none is registered.
     */
    private fun setLastSync(appId: String, time: Long) = SdkInstanceManager.getInstanceForAppId(appId)!!.let {
        LocalRepositoryImpl(app, CoreInternalHelper.getDataAccessor(app, it), it).storeLastSyncTime(time)
    }

    @Test
    fun appOpenShowsEachCampaignAndKeepsTheSyncTime() {
        dc.answers["pa-open"] = campaigns("pa-open", "1", "2")
        MoEngage.initialiseDefaultInstance(MoEngage.Builder(app, "pa-open", DataCenter.DATA_CENTER_2).build())
        // setup drives an activity to resumed, the app open that triggers a sync.
        Robolectric.buildActivity(Activity::class.java).setup()

        // Notifications appear asynchronously, so this waits for both.
        waitUntil { app.shown("pa-open").size == 2 }
        assertEquals(setOf("T1", "T2"), app.shown("pa-open").map { it.notification.extras.getString(Notification.EXTRA_TITLE) }.toSet())
        val query = Json.parseToJsonElement(dc.of("pa-open").single().body.readUtf8())
            .jsonObject["query_params"]!!.jsonObject
        // The request is flagged as an app-open sync and sends last-updated 0, since no sync time
        // was stored yet.
        assertEquals("true", query[PARAM_IS_APP_OPEN]!!.jsonPrimitive.content)
        assertEquals("0", query[PARAM_LAST_UPDATED]!!.jsonPrimitive.content)
    }

    @Test
    fun serverErrorEmptyAnswerAndMinimumDelay() {
        val instance = newInstance("pa-rules")
        val handler = CampaignHandler(instance)
        val controller = PushAmpInstanceProvider.getControllerForInstance(instance)
        val repository = PushAmpInstanceProvider.getRepositoryForInstance(app, instance)
        dc.answers["pa-rules"] = MockResponse().setResponseCode(500)
        // A 500 leaves the session unsynced and the stored sync time at 0.
        handler.fetchAndShowCampaigns(app, true)
        assertFalse(controller.hasSyncedInSession)
        assertEquals(0, repository.getLastSyncTime())

        // An empty JSON object counts as a successful sync with no campaigns and stores a sync
        // time.
        dc.answers["pa-rules"] = MockResponse().setBody("{}")
        handler.fetchAndShowCampaigns(app, true)
        assertTrue(controller.hasSyncedInSession && repository.getLastSyncTime() > 0)
        // This call falls within the minimum delay and sends nothing, so only two requests are
        // recorded.
        handler.fetchAndShowCampaigns(app, true)
        assertEquals(2, dc.of("pa-rules").size)
        // Putting the last sync one millisecond past MINIMUM_SYNC_DELAY lets the next call
        // through.
        setLastSync("pa-rules", System.currentTimeMillis() - MINIMUM_SYNC_DELAY - 1)
        dc.answers["pa-rules"] = campaigns("pa-rules", "3")
        handler.fetchAndShowCampaigns(app, true)
        assertEquals(3, dc.of("pa-rules").size)
        assertEquals(1, app.shown("pa-rules").size)
        // Not from app open, the largest background interval of all instances applies.
        newInstance("pa-slow", RemoteConfig(pushConfig = RemotePushConfig(MINIMUM_SYNC_DELAY * 4L)))
        // Three delays ago exceeds the minimum but not pa-slow's four-delay interval, so the
        // request count stays at 3.
        setLastSync("pa-rules", System.currentTimeMillis() - MINIMUM_SYNC_DELAY * 3L)
        handler.fetchAndShowCampaigns(app, false)
        assertEquals(3, dc.of("pa-rules").size)
    }

    @Test
    fun backgroundSchedulesOneDelayedWorkerThatSyncsEveryInstance() {
        // runCatching because WorkManager.initialize throws once WorkManager is already
        // initialised in the process.
        runCatching { WorkManager.initialize(app, Configuration.Builder().build()) }
        val interval = 36_000_000L // larger than any other instance's
        newInstance("bg-a", RemoteConfig(pushConfig = RemotePushConfig(interval)))
        // bg-b's module is disabled in remote config, and it later receives no request.
        newInstance("bg-b", RemoteConfig(moduleStatus = RemoteModuleStatus(false)))
        // Two foreground and background cycles; the unique work still holds a single entry
        // afterwards.
        repeat(2) { Robolectric.buildActivity(Activity::class.java).setup().stop() }

        val manager = WorkManagerImpl.getInstance(app)
        // single() fails unless exactly one work info exists under the unique name.
        val pending = { manager.getWorkInfosForUniqueWork(TAG_BACKGROUND_DATA_SYNC_WORKER).get().single() }
        val first = pending()
        assertEquals(WorkInfo.State.ENQUEUED, first.state)
        // Under Robolectric the test thread is the main looper thread, where Room rejects queries,
        // so the spec is read on another executor.
        val spec = Executors.newSingleThreadExecutor()
            .submit<WorkSpec> { manager.workDatabase.workSpecDao().getWorkSpec(first.id.toString()) }.get()
        // The initial delay equals bg-a's interval, the largest among the instances.
        assertEquals(interval, spec.initialDelay)
        assertEquals(NetworkType.CONNECTED, spec.constraints.requiredNetworkType)

        // Builds the worker by hand from the manager's executors and factory, with progress and
        // foreground updaters that return unresolved futures, so doWork can be called directly.
        val worker = PushAmpSyncWorker(app, WorkerParameters(
            UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0,
            manager.configuration.executor, manager.workTaskExecutor, manager.configuration.workerFactory,
            { _, _, _ -> SettableFuture.create() }, { _, _, _ -> SettableFuture.create() }
        ))
        assertEquals(ListenableWorker.Result.success(), worker.doWork())
        // bg-a was synced once, while the disabled bg-b was skipped.
        assertEquals(1, dc.of("bg-a").size)
        assertEquals(0, dc.of("bg-b").size)
        // The run enqueued a new work request under the same unique name.
        assertTrue(pending().id != first.id)
        GlobalState.isForeground = true // the worker then only schedules the next run
        worker.doWork()
        // Reset so later tests see the app in background.
        GlobalState.isForeground = false
        assertEquals(1, dc.of("bg-a").size)
    }
}
