package com.moengage.core.internal.utils

import android.os.Handler
import android.os.Looper

internal object CoreUtils {

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Runs [block] on the main thread, later even when called from it.
     */
    fun postOnMainThread(block: () -> Unit) {
        mainHandler.post(block)
    }
}
