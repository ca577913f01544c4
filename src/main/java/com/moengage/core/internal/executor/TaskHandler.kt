package com.moengage.core.internal.executor

import com.moengage.core.internal.logger.Logger
import com.moengage.core.internal.model.SdkInstance
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

/**
 * Threads named "<name>-<instance id>-<n>". They are daemons, so pending work never keeps a JVM
 * from exiting.
 */
fun getThreadFactoryForInstance(name: String, sdkInstance: SdkInstance): ThreadFactory {
    val count = AtomicInteger(0)
    return ThreadFactory { runnable ->
        Thread(runnable, "$name-${sdkInstance.instanceMeta.instanceId}-${count.incrementAndGet()}")
            .apply { isDaemon = true }
    }
}

/**
 * Runs an instance's background jobs (see [Job]).
 */
class TaskHandler(private val sdkInstance: SdkInstance) {

    private val tag = "Core_TaskHandler"
    private val serialExecutor: ExecutorService by lazy {
        Executors.newSingleThreadExecutor(getThreadFactoryForInstance("MoEngageSerial", sdkInstance))
    }
    private val asyncExecutor: ExecutorService by lazy {
        Executors.newCachedThreadPool(getThreadFactoryForInstance("MoEngageAsync", sdkInstance))
    }

    /** Tags of jobs given to [execute] that wait to start. */
    private val waitingTags = Collections.synchronizedSet(mutableSetOf<String>())
    private val tagLocks = ConcurrentHashMap<String, Any>()

    /**
     * Runs [job] after any running job of the same tag, unless one of that tag already waits to
     * start (that one will do the same work). Returns whether the job was queued.
     */
    fun execute(job: Job): Boolean {
        if (!waitingTags.add(job.tag)) {
            sdkInstance.logger.log { "$tag execute() : ${job.tag} already waiting, skipped" }
            return false
        }
        run(job) {
            synchronized(tagLocks.getOrPut(job.tag) { Any() }) {
                waitingTags.remove(job.tag)
                job.block()
            }
        }
        return true
    }

    /**
     * Runs [job] in any case.
     */
    fun submit(job: Job) {
        run(job, job.block)
    }

    fun submitRunnable(runnable: Runnable) {
        asyncExecutor.submit(runnable)
    }

    private fun run(job: Job, block: () -> Unit) {
        (if (job.isAsync) asyncExecutor else serialExecutor).submit {
            try {
                block()
            } catch (throwable: Throwable) {
                sdkInstance.logger.log(Logger.ERROR, throwable) { "$tag run() : ${job.tag}" }
            }
        }
    }
}
