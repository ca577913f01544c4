/*
 * Schedules and runs the push amp background sync across all SDK instances. scheduleBackgroundSync
 * goes ahead only when at least one instance has the feature enabled. It then enqueues a single
 * unique WorkManager request, delayed by the largest sync interval of any instance and gated on a
 * connected network. onBackgroundSync fans the campaign sync out to each instance's task handler
 * and blocks on a latch until each job counts down. It then schedules the next request, so each
 * run queues its successor. A private lock stops two scheduling calls from overlapping.
 */
package com.moengage.pushamp.internal

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.moengage.core.internal.SdkInstanceManager
import com.moengage.core.internal.executor.Job
import com.moengage.core.internal.global.GlobalState
import com.moengage.core.internal.logger.Logger
import com.moengage.pushamp.internal.work.PushAmpSyncWorker
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

internal object BackgroundSyncManager {
    private val tag = "${MODULE_TAG}BackgroundSyncManager"
    private val lock = Any()

    fun scheduleBackgroundSync(context: Context) {
        // Concurrent callers, such as an app-background event and the end of a sync run, enqueue
        // one after another rather than interleaving their replace calls.
        synchronized(lock) {
            try {
                val sdkInstances = SdkInstanceManager.getAllInstances()
                // When no instance qualifies, nothing is enqueued, so the chain of repeating syncs
                // stops here until the next scheduling call.
                if (isFeatureEnabledForAnyInstance(context, sdkInstances)) {
                    // The delay is the largest interval among all instances: with intervals of
                    // 900000 and 3600000 ms, the worker waits 3600000 ms.
                    scheduleSyncWorker(context, getBackgroundSyncInterval(sdkInstances))
                }
            } catch (exception: Throwable) {
                Logger.print(Logger.ERROR, exception) { "$tag scheduleBackgroundSync() : " }
            }
        }
    }

    /**
     * Enqueues a unique one-time worker that runs after [minimumDelayDuration] milliseconds once the
     * network is connected, replacing any pending one.
     */
    private fun scheduleSyncWorker(context: Context, minimumDelayDuration: Long) {
        try {
            Logger.print { "$tag scheduleSyncWorker() : " }
            val requestBuilder = OneTimeWorkRequest.Builder(PushAmpSyncWorker::class.java)
                .addTag(TAG_BACKGROUND_DATA_SYNC_WORKER)
                .setConstraints(
                    Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
                ).setInitialDelay(minimumDelayDuration, TimeUnit.MILLISECONDS)
                .build()
            // REPLACE cancels any pending request under the same unique name, so repeated
            // backgrounding keeps one pending worker and restarts its delay each time.
            WorkManager.getInstance(context).enqueueUniqueWork(
                TAG_BACKGROUND_DATA_SYNC_WORKER,
                ExistingWorkPolicy.REPLACE,
                requestBuilder
            )
        } catch (throwable: Throwable) {
            Logger.print(Logger.ERROR, throwable) { "$tag scheduleSyncJob() : " }
        }
        // This line is logged even when building or enqueuing the request threw.
        Logger.print { "$tag scheduleSyncWorker() : complete" }
    }

    fun onBackgroundSync(context: Context) {
        syncCampaigns(context)
        // Rescheduling runs even when syncCampaigns returned early because the app is in the
        // foreground.
        scheduleBackgroundSync(context)
    }

    private fun syncCampaigns(context: Context) {
        Logger.print { "$tag syncCampaigns() : " }
        if (GlobalState.isForeground) {
            Logger.print { "$tag syncCampaigns() : cannot trigger background sync, app is in foreground." }
            return
        }
        val sdkInstances = SdkInstanceManager.getAllInstances()
        // The count equals the number of instances, so with no instances await returns at once.
        val latch = CountDownLatch(sdkInstances.size)
        sdkInstances.forEach { (_, instance) ->
            instance.taskHandler.submit(
                Job(
                    tag = TAG_PUSH_AMP_DATA_SYNC_JOB,
                    isAsync = true,
                    block = {
                        PushAmpInstanceProvider.getControllerForInstance(instance)
                            .onBackgroundSync(context)
                        latch.countDown()
                    }
                )
            )
        }
        // Blocks the calling thread until each submitted job has called countDown.
        latch.await()
    }
}
