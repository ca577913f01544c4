/*
 * Gives each SDK instance one repository object that implements both the local and remote
 * repository interfaces by passing each call to the matching implementation. Above these
 * pass-through methods sit higher-level calls for universal link clicks. They check that the
 * module is enabled, convert between the UniversalLinkClickMeta model and its stored entity with
 * ModelMapper, and build the network payload before syncing. Instances come only from the
 * companion, which keeps them in a map keyed by the instance id.
 */
package com.moengage.campaigns.core.internal.repository

import android.content.Context
import com.moengage.campaigns.core.internal.model.ulink.UniversalLinkClickMeta
import com.moengage.campaigns.core.internal.model.ulink.UniversalLinkClickTrackRequestData
import com.moengage.campaigns.core.internal.repository.entity.ulink.UniversalLinkClickMetaEntity
import com.moengage.campaigns.core.internal.repository.local.LocalRepository
import com.moengage.campaigns.core.internal.repository.local.LocalRepositoryImpl
import com.moengage.campaigns.core.internal.repository.remote.ApiManager
import com.moengage.campaigns.core.internal.repository.remote.RemoteRepository
import com.moengage.campaigns.core.internal.repository.remote.RemoteRepositoryImpl
import com.moengage.campaigns.core.internal.repository.util.ModelMapper
import com.moengage.campaigns.core.internal.repository.util.NetworkPayloadBuilder
import com.moengage.core.exceptions.InvalidEncryptionKeyException
import com.moengage.core.internal.CoreInternalHelper
import com.moengage.core.internal.exception.NetworkRequestDisabledException
import com.moengage.core.internal.model.AppMeta
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.SdkStatus
import com.moengage.core.internal.model.network.BaseRequest
import com.moengage.core.internal.rest.NetworkResponse
import org.json.JSONException

internal class CampaignsCoreRepository private constructor(
    private val remoteRepository: RemoteRepository,
    private val localRepository: LocalRepository,
    private val sdkInstance: SdkInstance
) : LocalRepository, RemoteRepository {

    private val tag = "CAMPAIGNS_CORE_1.3.0_CampaignsCoreRepository"

    /**
     * Synchronous method to sync the Universal Link Click Tracking info to server.
     *
     * @param universalLinkClickMeta the universal link click info.
     * @param appMeta the application metadata.
     * @return the network response info.
     */
    @Throws(
        InvalidEncryptionKeyException::class,
        NetworkRequestDisabledException::class,
        JSONException::class
    )
    /**
     * Fails fast with NetworkRequestDisabledException when the module is disabled, so no payload
     * is built. Otherwise it builds the request from the base request, the current user id and the
     * device id, and hands it to the remote repository.
     */
    fun syncUniversalLinkClick(
        universalLinkClickMeta: UniversalLinkClickMeta,
        appMeta: AppMeta
    ): NetworkResponse {
        sdkInstance.logger.log { "$tag syncUniversalLinkClick(): $universalLinkClickMeta" }
        if (!isModuleEnabled()) {
            throw NetworkRequestDisabledException("Account/SDK disabled.")
        }

        val universalLinkClickTrackRequestData = NetworkPayloadBuilder(sdkInstance)
            .buildUniversalLinkClickTrackRequestData(
                baseRequest = getBaseRequest(),
                universalLinkClickMeta = universalLinkClickMeta,
                appMeta = appMeta,
                currentUserId = localRepository.getCurrentUserId(),
                deviceId = localRepository.getDeviceUniqueId()
            )

        // This resolves to the overload taking UniversalLinkClickTrackRequestData, not back to
        // this method.
        return syncUniversalLinkClick(universalLinkClickTrackRequestData)
    }

    /**
     * This function checks whether the module is enabled or not.
     *
     * @return true if enabled else false.
     */
    fun isModuleEnabled(): Boolean {
        // All three must be true. Because && short-circuits, a false SDK status means remoteConfig
        // and isStorageAndAPICallEnabled are never read. For example, status enabled but
        // isAppEnabled false gives false without the storage check running.
        return getSdkStatus().isEnabled && sdkInstance.remoteConfig.isAppEnabled
                && isStorageAndAPICallEnabled()
    }

    // LocalRepository declares these three nullable; its implementation never gives null, so `!!`
    // keeps the non-null types declared here.
    @Throws(InvalidEncryptionKeyException::class, JSONException::class)
    override fun getBaseRequest(): BaseRequest {
        return localRepository.getBaseRequest()!!
    }

    override fun getCurrentUserId(): String {
        return localRepository.getCurrentUserId()!!
    }

    override fun getDeviceUniqueId(): String {
        return localRepository.getDeviceUniqueId()!!
    }

    override fun getSdkStatus(): SdkStatus {
        return localRepository.getSdkStatus()
    }

    override fun addUniversalLinkClick(clickMeta: UniversalLinkClickMetaEntity): Long {
        return localRepository.addUniversalLinkClick(clickMeta)
    }

    override fun updateUniversalLinkClick(clickMeta: UniversalLinkClickMetaEntity): Int {
        return localRepository.updateUniversalLinkClick(clickMeta)
    }

    override fun deleteUniversalLinkClick(id: Int): Int {
        return localRepository.deleteUniversalLinkClick(id)
    }

    override fun deleteUniversalLinkClicks(): Int {
        return localRepository.deleteUniversalLinkClicks()
    }

    override fun getUniversalLinkClickEntities(batchSize: Int): List<UniversalLinkClickMetaEntity> {
        return localRepository.getUniversalLinkClickEntities(batchSize)
    }

    override fun isStorageAndAPICallEnabled(): Boolean {
        return localRepository.isStorageAndAPICallEnabled()
    }

    override fun isDataTrackingDisabled(): Boolean {
        return localRepository.isDataTrackingDisabled()
    }

    /**
     * This is the call the state observer makes on SDK disable, data tracking opt-out and user
     * unregistration.
     */
    override fun clearData() {
        localRepository.clearData()
    }

    override fun syncUniversalLinkClick(request: UniversalLinkClickTrackRequestData): NetworkResponse {
        return remoteRepository.syncUniversalLinkClick(request)
    }

    /**
     * Of the three model-level click methods, only adding checks isModuleEnabled and throws. It
     * returns whatever Long the local insert returns.
     */
    @Throws(NetworkRequestDisabledException::class)
    fun addUniversalLinkClick(universalLinkClickMeta: UniversalLinkClickMeta): Long {
        sdkInstance.logger.log {
            "$tag addUniversalLinkClick(): $universalLinkClickMeta"
        }

        if (!isModuleEnabled()) {
            throw NetworkRequestDisabledException("Account/SDK disabled.")
        }

        val modelMapper = ModelMapper()
        val clickMetaEntity = modelMapper.universalClickMetaToMetaEntity(universalLinkClickMeta)

        // Overload resolution picks the entity version, which delegates to localRepository.
        return addUniversalLinkClick(clickMetaEntity)
    }

    /**
     * No enabled check here, so existing rows can still be updated while the module is disabled.
     * It returns the local repository's Int result.
     */
    fun updateUniversalLinkClick(universalLinkClickMeta: UniversalLinkClickMeta): Int {
        sdkInstance.logger.log {
            "$tag updateUniversalLinkClick(): $universalLinkClickMeta"
        }

        val modelMapper = ModelMapper()
        val clickMetaEntity = modelMapper.universalClickMetaToMetaEntity(universalLinkClickMeta)

        return updateUniversalLinkClick(clickMetaEntity)
    }

    /**
     * batchSize is passed to local storage unchanged. Each entity maps to one model, so the output
     * has the same count and order, and an empty result stays empty.
     */
    fun getUniversalLinkClick(batchSize: Int): List<UniversalLinkClickMeta> {
        sdkInstance.logger.log {
            "$tag getUniversalLinkClick(): $batchSize"
        }

        val modelMapper = ModelMapper()
        val entities = getUniversalLinkClickEntities(batchSize)

        return entities.map { modelMapper.universalClickMetaEntityToClickMeta(it) }
    }

    companion object {
        /**
         * Keyed by instanceMeta.instanceId. Entries are added here and never removed.
         */
        private val instances: MutableMap<String, CampaignsCoreRepository> = mutableMapOf()

        // The form UniversalLinkClickHandler calls; it hands on to the extension below.
        @JvmName("repositoryOf") fun repository(sdkInstance: SdkInstance, context: Context): CampaignsCoreRepository = sdkInstance.repository(context)

        // One repository per SDK instance, created lazily with double-checked locking.
        fun SdkInstance.repository(context: Context): CampaignsCoreRepository {
            // A hit returns without taking the lock. On a miss, the second lookup inside the lock
            // lets a thread that was waiting reuse the repository another thread just stored.
            return instances[instanceMeta.instanceId] ?: synchronized(instances) {
                // The remote side gets an ApiManager with the core interceptor request handlers.
                // The local side gets the core data accessor. Both are bound to this same
                // SdkInstance.
                instances[instanceMeta.instanceId] ?: CampaignsCoreRepository(
                    RemoteRepositoryImpl(
                        ApiManager(
                            this,
                            CoreInternalHelper.getInterceptorRequestHandlers(context, this)
                        ),
                        this
                    ),
                    LocalRepositoryImpl(
                        context,
                        CoreInternalHelper.getDataAccessor(context, this),
                        this
                    ),
                    this
                ).also {
                    // The new repository is stored while still inside the lock, so later callers
                    // find it on the fast path.
                    instances[instanceMeta.instanceId] = it
                }
            }
        }
    }
}
