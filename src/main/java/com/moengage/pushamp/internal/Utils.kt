/*
 * Helpers that combine settings from all SDK instances to decide whether the background sync runs
 * and how long it waits.
 */
package com.moengage.pushamp.internal

import android.content.Context
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.utils.isAnyInstanceEnabled
import kotlin.math.max

/**
 * Returns the largest push amp sync interval among the given instances, at least 0.
 */
internal fun getBackgroundSyncInterval(sdkInstances: Map<String, SdkInstance>): Long {
    var syncInterval = 0L
    for (instance in sdkInstances.values) {
        // Example: intervals 0, 900000 and 3600000 give 3600000; an empty map gives 0.
        syncInterval = max(syncInterval, instance.remoteConfig.pushConfig.pushAmpSyncInterval)
    }
    return syncInterval
}


internal fun isFeatureEnabledForAnyInstance(
    context: Context,
    sdkInstances: Map<String, SdkInstance>
): Boolean {
    // Both conditions must hold: the app-level check on the instances, and at least one instance
    // whose module status enables push amp. An empty map fails the second condition.
    return context.isAnyInstanceEnabled(sdkInstances) &&
        sdkInstances.any { it.value.remoteConfig.moduleStatus.isPushAmpEnabled }
}
