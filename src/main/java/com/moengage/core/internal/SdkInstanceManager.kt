package com.moengage.core.internal

import com.moengage.core.internal.model.SdkInstance

/**
 * The initialised SDK instances of the process, by instance id.
 */
object SdkInstanceManager {

    private val instances = mutableMapOf<String, SdkInstance>()

    @Volatile
    var defaultInstance: SdkInstance? = null
        private set

    /** A default instance replaces the earlier default one, which leaves the process's instances. */
    fun addInstance(sdkInstance: SdkInstance) = synchronized(instances) {
        if (sdkInstance.instanceMeta.isDefaultInstance()) {
            defaultInstance?.let { instances.remove(it.instanceMeta.instanceId) }
            defaultInstance = sdkInstance
        }
        instances[sdkInstance.instanceMeta.instanceId] = sdkInstance
    }

    fun getInstanceForAppId(appId: String): SdkInstance? = synchronized(instances) { instances[appId] }

    fun getAllInstances(): Map<String, SdkInstance> = synchronized(instances) { instances.toMap() }
}
