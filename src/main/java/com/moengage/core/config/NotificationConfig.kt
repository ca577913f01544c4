package com.moengage.core.config

/**
 * Icons (drawable or mipmap resource ids) of the notifications the SDK shows.
 */
data class NotificationConfig(val smallIcon: Int, val largeIcon: Int)
