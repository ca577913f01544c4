package com.moengage.core.internal.executor

/**
 * A unit of background work named by [tag]. [isAsync] work runs on a pool, in parallel; other
 * work runs on the instance's single worker thread, one job after another in submission order.
 */
class Job(val tag: String, val isAsync: Boolean, val block: () -> Unit)
