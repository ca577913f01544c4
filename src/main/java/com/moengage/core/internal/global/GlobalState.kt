package com.moengage.core.internal.global

/**
 * Process-wide state: true from the first activity started until the last one stops.
 */
object GlobalState {
    @Volatile
    var isForeground: Boolean = false
}
