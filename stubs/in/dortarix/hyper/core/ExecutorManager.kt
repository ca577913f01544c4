// Stand-in for the payments SDK core's ExecutorManager (the SDK is not served by any registry here):
// runs work off the calling thread.
package `in`.dortarix.hyper.core

import java.util.concurrent.Executors

object ExecutorManager {
    private val background = Executors.newCachedThreadPool { r -> Thread(r, "hyper-bg").apply { isDaemon = true } }

    @JvmStatic
    fun runOnBackgroundThread(task: Runnable) {
        background.execute(task)
    }
}
