/*
 * Caches the app's version name and code, read from the package manager on the first call and kept
 * for the life of the process.
 */
package com.moengage.core.internal.global

import android.content.Context
import android.os.Build
import com.moengage.core.internal.model.AppMeta

/**
 * Values read once per process.
 */
object GlobalCache {

    @Volatile
    private var appMeta: AppMeta? = null

    fun getAppMeta(context: Context): AppMeta {
        // The volatile field is checked without the lock and again inside it, so the package info
        // is read once even when threads race.
        return appMeta ?: synchronized(this) {
            appMeta ?: context.packageManager.getPackageInfo(context.packageName, 0).let {
                @Suppress("DEPRECATION")
                val versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    it.longVersionCode.toInt()
                } else {
                    it.versionCode
                }
                // A null versionName is stored as an empty string.
                AppMeta(it.versionName ?: "", versionCode)
            }.also { appMeta = it }
        }
    }
}
