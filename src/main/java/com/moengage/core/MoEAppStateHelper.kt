package com.moengage.core

import com.moengage.core.internal.global.GlobalState

/**
 * Tells whether the app is in the foreground, as the SDK's activity lifecycle watch sees it.
 */
object MoEAppStateHelper {

    @JvmStatic
    fun isAppBackground(): Boolean = !GlobalState.isForeground
}
