/*
 * Maps the SDK's levels 1–5 onto Android log priorities and writes lines through android.util.Log,
 * either under a per-object tag via log or under the shared MoEngage tag via the companion's
 * print. Both paths end in the same private print, which evaluates the message lambda on every
 * call with no level filtering.
 */
package com.moengage.core.internal.logger

import android.util.Log

/**
 * Writes the SDK's log lines to logcat. Levels: [ERROR] 1, [WARN] 2, [INFO] 3, [DEBUG] 4,
 * [VERBOSE] 5.
 */
class Logger(private val tag: String = TAG) {

    fun log(level: Int = VERBOSE, throwable: Throwable? = null, message: () -> String) {
        print(tag, level, throwable, message)
    }

    companion object {
        const val ERROR = 1
        const val WARN = 2
        const val INFO = 3
        const val DEBUG = 4
        const val VERBOSE = 5
        private const val TAG = "MoEngage"

        fun print(level: Int = VERBOSE, throwable: Throwable? = null, message: () -> String) {
            print(TAG, level, throwable, message)
        }

        private fun print(tag: String, level: Int, throwable: Throwable?, message: () -> String) {
            // Any number outside 1–4, such as 5 or 0, logs at VERBOSE.
            val priority = when (level) {
                ERROR -> Log.ERROR
                WARN -> Log.WARN
                INFO -> Log.INFO
                DEBUG -> Log.DEBUG
                else -> Log.VERBOSE
            }
            val text = message()
            // With a throwable, its stack trace follows the message on a new line in the same log
            // entry.
            Log.println(priority, tag, if (throwable == null) text else "$text\n${Log.getStackTraceString(throwable)}")
        }
    }
}
