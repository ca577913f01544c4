/*
 * Records universal link clicks for the default SDK instance and delivers them to the backend with
 * retries. An incoming intent is processed on a background job that reads the moeq query
 * parameter, stores a click record and then queues a sync job. The sync sends stored clicks one at
 * a time and stops at the first failure. A failure raises the record's retry count and updates its
 * error list, or deletes the record once 1000 retries are reached, and schedules a delayed sync
 * while the app is in the foreground. Going to background shuts down the retry scheduler and
 * triggers one immediate sync.
 */
package com.moengage.campaigns.core.internal.ulink

import android.content.Context
import android.net.Uri
import com.moengage.campaigns.core.internal.model.ulink.UniversalLinkClickDebugMetaData
import com.moengage.campaigns.core.internal.model.ulink.UniversalLinkClickMeta
import com.moengage.campaigns.core.internal.model.ulink.UniversalLinkClickMetaData
import com.moengage.campaigns.core.internal.model.ulink.UniversalLinkParams
import com.moengage.campaigns.core.internal.repository.CampaignsCoreRepository
import com.moengage.core.MoEAppStateHelper
import com.moengage.core.internal.executor.Job
import com.moengage.core.internal.executor.getThreadFactoryForInstance
import com.moengage.core.internal.global.GlobalCache
import com.moengage.core.internal.logger.Logger
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.meta.IntentMetaData
import com.moengage.core.internal.rest.ResponseFailure
import com.moengage.core.internal.rest.ResponseSuccess
import com.moengage.core.internal.serializers.toJsonElement
import com.moengage.core.internal.utils.currentMillis
import com.moengage.core.internal.utils.getRequestId
import kotlinx.serialization.json.JsonArray
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * Handles universal link click events of the application.
 *
 * @property[sdkInstance] SdkInstance that the click is
 * related to.
 * @see [SdkInstance]
 * */
internal class UniversalLinkClickHandler private constructor(private val sdkInstance: SdkInstance) {

    private val tag = "CAMPAIGNS_CORE_1.3.0_UniversalLinkClickHandler"

    /**
     * Created lazily by scheduleRetry and shut down by onAppBackground. A shut-down scheduler is
     * replaced on the next retry rather than reused, and each one is built with a single core
     * thread.
     */
    private var scheduler: ScheduledExecutorService? = null

    companion object {
        /**
         * Keyed by instance id, so repeated calls with the same id return the same handler and
         * with it the same scheduler.
         */
        private val instances: MutableMap<String, UniversalLinkClickHandler> = mutableMapOf()

        internal fun getInstance(sdkInstance: SdkInstance): UniversalLinkClickHandler {
            // The unlocked lookup serves the common case. The second lookup inside the lock stops
            // two threads that both missed from creating and storing separate handlers.
            return instances[sdkInstance.instanceMeta.instanceId] ?: synchronized(instances) {
                return instances[sdkInstance.instanceMeta.instanceId] ?: UniversalLinkClickHandler(
                    sdkInstance
                ).also { instances[sdkInstance.instanceMeta.instanceId] = it }
            }
        }

        internal fun clearInstances(){
            // Later getInstance calls build fresh handlers that have no scheduler.
            instances.clear()
        }
    }

    /**
     * Handles intent received in any activity. The intent is processed on a background task
     * and its click data is stored and synchronized with the server.
     *
     * @param[context] [Context]
     * @param[intentMetaData] [IntentMetaData]
     * */
    internal fun handleIntent(
        context: Context,
        intentMetaData: IntentMetaData
    ) {
        try {
            // Non-default instances log and return without queuing any work. The same gate is
            // repeated in syncUniversalLinkClickData and scheduleRetry because those methods are
            // also called directly.
            if (!sdkInstance.instanceMeta.isDefaultInstance()) {
                sdkInstance.logger.log { "$tag handleIntent(): universal link can be used only with the default instance" }
                return
            }

            // All parsing and storage run inside the job, so handleIntent returns without touching
            // storage. Only exceptions raised while submitting the job are caught here.
            sdkInstance.taskHandler.submit(Job(
                "TAG_CAMPAIGNS_CORE_CLICK_TRACK_PROCESS_JOB_ID",
                false
            ) {
                processIntent(context, intentMetaData)
            })
        } catch (exception: Throwable) {
            sdkInstance.logger.log(
                Logger.ERROR,
                exception
            ) { "$tag handleIntent(): " }
        }
    }

    /**
     * Processes the click trigger. It processes data and stores it in local storage. It
     * then calls the sync function.
     *
     * @param[context] [Context]
     * @param[intentMetaData] [IntentMetaData]
     * */
    private fun processIntent(
        context: Context,
        intentMetaData: IntentMetaData
    ) {
        try {
            sdkInstance.logger.log { "$tag processIntent():" }
            val repository = CampaignsCoreRepository.repository(sdkInstance, context)
            // When tracking is disabled, nothing is stored and no sync is triggered for this
            // intent.
            if (repository.isDataTrackingDisabled()) {
                sdkInstance.logger.log { "$tag processIntent(): data tracking disabled" }
                return
            }
            // A missing intent URI, or a missing or blank moeq parameter, ends processing without
            // storing anything.
            val uLinkParams =
                intentMetaData.intentUri.getUniversalLinkParams() ?: run {
                    sdkInstance.logger.log { "$tag processIntent(): required param not available" }
                    return
                }
            sdkInstance.logger.log { "$tag processIntent(): extracted params $uLinkParams" }

            // Each new click starts with no debug metadata, so onSyncFailure counts its retries
            // from zero. It gets a fresh request id and the time it was processed.
            val clickTrackData = UniversalLinkClickMeta(
                campaignInfo = uLinkParams,
                destinationTimeInMillis = currentMillis(),
                debugMeta = null,
                metaData = UniversalLinkClickMetaData(getRequestId())
            )
            // Storing before syncing means the click stays stored through a failed or skipped sync
            // and is picked up by a later drain.
            repository.addUniversalLinkClick(clickTrackData)
            syncUniversalLinkClickData(context)
        } catch (exception: Throwable) {
            sdkInstance.logger.log(
                Logger.ERROR,
                exception
            ) { "$tag processIntent(): " }
        }
    }

    /**
     * Submits a job that synchronizes the pending universal link click data stored in the local
     * storage with the backend.
     *
     * @param[context] [Context]
     * */
    internal fun syncUniversalLinkClickData(context: Context) {
        try {
            sdkInstance.logger.log { "$tag syncUniversalLinkClickData(): " }
            if (!sdkInstance.instanceMeta.isDefaultInstance()) {
                sdkInstance.logger.log { "$tag syncUniversalLinkClickData(): universal link can be used only with the default instance" }
                return
            }
            // The sending happens in this queued job, so callers such as processIntent, the retry
            // scheduler and onAppBackground hand off the network work instead of performing it
            // themselves.
            sdkInstance.taskHandler.execute(
                Job(
                    "TAG_CAMPAIGNS_CORE_CLICK_TRACK_SYNC",
                    true
                ) {
                    syncUniversalLinkClicksSynchronously(context)
                }
            )
        } catch (exception: Throwable) {
            sdkInstance.logger.log(
                Logger.ERROR,
                exception
            ) { "$tag syncUniversalLinkClickData(): " }
        }
    }

    /**
     * Syncs click data on the calling thread. It keeps syncing one by one and stops if any error
     * occurs.
     *
     * @param[context] [Context]
     * */
    private fun syncUniversalLinkClicksSynchronously(context: Context) {
        try {
            sdkInstance.logger.log { "$tag syncUniversalLinkClicksSynchronously(): syncing pending click data " }
            val repository = CampaignsCoreRepository.repository(sdkInstance, context)
            val appMeta = GlobalCache.getAppMeta(context)
            // The repository is asked for clicks with the value 100. The loop refetches until the
            // result is empty, which relies on each synced click being deleted before the next
            // fetch.
            var clickDataList = repository.getUniversalLinkClick(100)
            while (clickDataList.isNotEmpty()) {
                clickDataList.forEach { clickData ->
                    sdkInstance.logger.log { "$tag syncUniversalLinkClicksSynchronously(): ${clickData.campaignInfo} syncing" }
                    // Each record is sent as its own request, and the app metadata is read once
                    // for the whole drain.
                    val response = repository.syncUniversalLinkClick(clickData, appMeta)

                    // Only a success deletes the record, so an unsent click stays stored until it
                    // is either synced or dropped after too many failures.
                    if (response is ResponseSuccess) {
                        sdkInstance.logger.log { "$tag syncUniversalLinkClicksSynchronously(): ${clickData.campaignInfo} synced" }
                        repository.deleteUniversalLinkClick(clickData.id)
                    } else if (response is ResponseFailure) {
                        // The first failure records the error, schedules a retry and returns. The
                        // rest of this batch and any later batches are left for that retry.
                        onSyncFailure(context, clickData, response.errorCode)
                        sdkInstance.logger.log(Logger.WARN) {
                            "$tag syncUniversalLinkClicksSynchronously(): ${clickData.campaignInfo} syncing failed,  skipping remaining click data"
                        }
                        return
                    }
                }
                clickDataList = repository.getUniversalLinkClick(100)
            }
        } catch (exception: Throwable) {
            sdkInstance.logger.log(
                Logger.ERROR,
                exception
            ) { "$tag syncUniversalLinkClicksSynchronously(): " }
        }
    }

    /**
     * Handles update to data in case of a sync failure.
     *
     * @param[context] [Context]
     * @param[clickMeta] [UniversalLinkClickMeta]
     * @param[failureCode] [Int]
     * */
    private fun onSyncFailure(
        context: Context,
        clickMeta: UniversalLinkClickMeta,
        failureCode: Int
    ) {
        sdkInstance.logger.log { "$tag onSyncFailure(): $clickMeta failed with error code $failureCode" }
        val repository = CampaignsCoreRepository.repository(sdkInstance, context)
        val debugMeta = clickMeta.debugMeta
        // A click whose stored retry count has reached 1000 is deleted instead of retried. For
        // example, a count of 999 becomes 1000 on this failure, and the next failure drops the
        // record.
        if ((debugMeta?.retryCount ?: 0) >= 1000) {
            sdkInstance.logger.log { "$tag onSyncFailure(): dropping ${clickMeta.campaignInfo}" }
            repository.deleteUniversalLinkClick(clickMeta.id)
            return
        }
        val updatedDebugMeta = getUpdatedDebugMeta(debugMeta, failureCode)
        sdkInstance.logger.log { "$tag onSyncFailure(): updated debug meta $updatedDebugMeta" }
        // The record is saved as a copy with only debugMeta replaced, so its id is kept and the
        // next drain finds it again.
        repository.updateUniversalLinkClick(clickMeta.copy(debugMeta = updatedDebugMeta))
        // Each failure asks for another retry. While the app is in background, scheduleRetry
        // returns early and the click waits for the next sync call.
        scheduleRetry(context)
    }

    /**
     * Schedules a retry sync for pending universal link data after a random delay of 180 to 300
     * seconds. No retry is scheduled while the application is in background.
     *
     * @param[context] [Context]
     * */
    internal fun scheduleRetry(context: Context) {
        try {
            sdkInstance.logger.log { "$tag scheduleRetry(): " }
            if (!sdkInstance.instanceMeta.isDefaultInstance()) {
                sdkInstance.logger.log { "$tag scheduleRetry(): universal link can be used only with the default instance" }
                return
            }
            // No new timed retry is set up in background. onAppBackground already runs a sync and
            // shuts the scheduler down at that point.
            if (MoEAppStateHelper.isAppBackground()) {
                sdkInstance.logger.log { "$tag scheduleRetry(): scheduling retry not required in background" }
                return
            }
            // A null scheduler, or one shut down by onAppBackground, is replaced with a new
            // single-thread pool whose threads come from this instance's thread factory.
            if (scheduler == null || scheduler?.isShutdown == true) {
                val threadFactory = getThreadFactoryForInstance(
                    "CampaignsCore-UniversalLinkClickRetrySync",
                    sdkInstance
                )
                scheduler = Executors.newScheduledThreadPool(1, threadFactory)
            }
            // random over a LongRange includes both ends, so the delay is any whole number of
            // seconds from 180 to 300, for example 240.
            val delay = (180L..300L).random()
            sdkInstance.logger.log { "$tag scheduleRetry(): scheduling retry sync after $delay seconds" }
            // The retry only queues a sync job, so the default-instance check and the drain run
            // again when the delay ends.
            scheduler?.schedule({
                syncUniversalLinkClickData(context)
            }, delay, TimeUnit.SECONDS)
        } catch (exception: Throwable) {
            sdkInstance.logger.log(
                Logger.ERROR,
                exception
            ) { "$tag scheduleRetry(): " }
        }
    }

    /**
     * Generates the debug data updates with the failure code and retry count. The retry reason is
     * an array of integers. Only the last 5 error codes will be kept.
     *
     * @param[debugMeta] [UniversalLinkClickDebugMetaData]?
     * @param[failureCode] [Int]
     * @return [UniversalLinkClickDebugMetaData]
     * */
    internal fun getUpdatedDebugMeta(
        debugMeta: UniversalLinkClickDebugMetaData?,
        failureCode: Int
    ): UniversalLinkClickDebugMetaData {
        sdkInstance.logger.log { "$tag getUpdatedDebugMeta(): $debugMeta" }
        // A record without debug metadata is treated as retry count 0 with an empty error list, so
        // its first failure yields count 1 and a single-code list.
        val retryCount = debugMeta?.retryCount ?: 0
        val errorCodes = debugMeta?.retryReason?.toMutableList() ?: mutableListOf()
        // The oldest code is removed before the duplicate check, so a full list of 5 loses its
        // oldest entry even when the new code is already present. For example, [1,2,3,4,5] with
        // failure 6 becomes [2,3,4,5,6], and with failure 3 it becomes [2,3,4,5].
        if (errorCodes.size == 5) errorCodes.removeAt(0)
        // Codes are compared as JSON elements, so a code already in the list is not added a second
        // time.
        if (!errorCodes.contains(failureCode.toJsonElement())) errorCodes.add(failureCode.toJsonElement())

        return UniversalLinkClickDebugMetaData(retryCount.inc(), JsonArray(errorCodes))
    }

    /**
     * Fetches the `moeq` query param from the [Uri]. If the param is not found or is blank then it
     * returns null.
     *
     * @receiver [Uri]
     * @return [UniversalLinkParams]
     * */
    internal fun Uri?.getUniversalLinkParams(): UniversalLinkParams? {
        sdkInstance.logger.log { "$tag getUniversalLinkParams(): " }
        if (this != null) {
            // getQueryParameter returns the decoded value of moeq. A blank value becomes null so
            // it takes the same path as a missing parameter.
            val universalLinkIdentifier = this.getQueryParameter("moeq")
                ?.takeIf { it.isNotBlank() }
            if (universalLinkIdentifier != null) {
                sdkInstance.logger.log { "$tag getUniversalLinkParams(): param available, campaignInfo = $universalLinkIdentifier" }
                return UniversalLinkParams(universalLinkIdentifier)
            }
        }
        sdkInstance.logger.log { "$tag getUniversalLinkParams(): required param not available returning null" }
        return null
    }

    /**
     * Checks and attempts to sync queued events when application goes to background. It also shuts
     * down the scheduler
     *
     * @param[context] [Context]
     * */
    internal fun onAppBackground(context: Context) {
        try {
            sdkInstance.logger.log { "$tag onAppBackground(): " }
            // After shutdown, scheduleRetry sees isShutdown and builds a new scheduler on the next
            // foreground failure instead of scheduling on this one.
            scheduler?.shutdown()
            // Stored clicks get one more sync attempt as the app leaves the foreground, because
            // scheduleRetry sets up no new retries while the app is in background.
            syncUniversalLinkClickData(context)
        } catch (exception: Throwable) {
            sdkInstance.logger.log(
                Logger.ERROR,
                exception
            ) { "$tag onAppBackground(): " }
        }
    }
}
