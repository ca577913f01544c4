/*
 * Keeps one PushAmpController and one PushAmpRepository per SDK instance, keyed by instance id and
 * created lazily on first request. Each getter first reads its map without a lock, then reads
 * again inside a lock on the class object before creating an entry. Two threads that both miss the
 * first read therefore share whichever object the first one stored. A repository is wired from a
 * local repository over the core data accessor and a remote repository over an ApiManager with the
 * core interceptor handlers.
 */
package com.moengage.pushamp.internal

import android.content.Context
import com.moengage.core.internal.CoreInternalHelper
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.utils.getApplicationContext
import com.moengage.pushamp.internal.repository.PushAmpRepository
import com.moengage.pushamp.internal.repository.local.LocalRepositoryImpl
import com.moengage.pushamp.internal.repository.remote.ApiManager
import com.moengage.pushamp.internal.repository.remote.RemoteRepositoryImpl

internal object PushAmpInstanceProvider {
    /**
     * Entries are keyed by instanceMeta.instanceId and are never removed in this object.
     */
    private val controllers = mutableMapOf<String, PushAmpController>()
    private val repositoryCache = mutableMapOf<String, PushAmpRepository>()

    fun getControllerForInstance(sdkInstance: SdkInstance): PushAmpController {
        var controllerInstance = controllers[sdkInstance.instanceMeta.instanceId]
        if (controllerInstance == null) {
            synchronized(PushAmpInstanceProvider::class.java) {
                // The map is read again under the lock because another thread may have stored a
                // controller since the unlocked read.
                controllerInstance = controllers[sdkInstance.instanceMeta.instanceId]
                    ?: PushAmpController(sdkInstance)
                controllers[sdkInstance.instanceMeta.instanceId] = controllerInstance!!
            }
        }
        // Both branches leave a non-null value here, so the assertion cannot fail.
        return controllerInstance!!
    }

    fun getRepositoryForInstance(
        context: Context,
        sdkInstance: SdkInstance
    ): PushAmpRepository {
        // Every part of the repository is built with the context returned here rather than the
        // caller's own context, since the result stays cached in the map.
        val applicationContext = getApplicationContext(context)
        var pushAmpRepository = repositoryCache[sdkInstance.instanceMeta.instanceId]
        if (pushAmpRepository == null) {
            synchronized(PushAmpInstanceProvider::class.java) {
                // The second read follows the same pattern as the controller getter, so a
                // repository is built at most once per id under the lock.
                pushAmpRepository = repositoryCache[sdkInstance.instanceMeta.instanceId]
                    ?: PushAmpRepository(
                        LocalRepositoryImpl(
                            applicationContext,
                            CoreInternalHelper.getDataAccessor(
                                applicationContext,
                                sdkInstance
                            ),
                            sdkInstance
                        ),
                        RemoteRepositoryImpl(
                            sdkInstance,
                            ApiManager(
                                sdkInstance,
                                CoreInternalHelper.getInterceptorRequestHandlers(
                                    applicationContext,
                                    sdkInstance
                                )
                            )
                        ),
                        sdkInstance
                    )
                repositoryCache[sdkInstance.instanceMeta.instanceId] = pushAmpRepository!!
            }
        }
        return pushAmpRepository!!
    }
}
