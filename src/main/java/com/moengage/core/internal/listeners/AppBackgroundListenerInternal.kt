package com.moengage.core.internal.listeners

import android.content.Context

/**
 * Told when the app goes to the background (the last started activity stopped).
 */
interface AppBackgroundListenerInternal {
    fun onAppBackground(context: Context)
}
