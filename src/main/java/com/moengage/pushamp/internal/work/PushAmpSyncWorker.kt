/*
 * WorkManager entry point for push amp's background sync: doWork hands the application context to
 * BackgroundSyncManager and logs anything it throws.
 */
package com.moengage.pushamp.internal.work

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.moengage.core.internal.logger.Logger
import com.moengage.pushamp.internal.BackgroundSyncManager
import com.moengage.pushamp.internal.MODULE_TAG

/**
 * Runs push amp's background sync, which also schedules the next one.
 */
internal class PushAmpSyncWorker(
    context: Context,
    workerParameters: WorkerParameters
) : Worker(context, workerParameters) {

    private val tag = "${MODULE_TAG}PushAmpSyncWorker"

    override fun doWork(): Result {
        try {
            Logger.print { "$tag doWork() : " }
            BackgroundSyncManager.onBackgroundSync(applicationContext)
        } catch (throwable: Throwable) {
            Logger.print(Logger.ERROR, throwable) { "$tag doWork() : " }
        }
        // Success is returned even when the sync threw, so WorkManager does not retry this run.
        return Result.success()
    }
}
