/*
 * Shared constants for push amp: the log tag prefix, request parameter keys, work and job names,
 * and the minimum sync delay.
 */
package com.moengage.pushamp.internal

internal const val MODULE_TAG = "PushAmp_6.2.0_"
internal const val PARAM_IS_APP_OPEN = "on_app_open"
internal const val PARAM_LAST_UPDATED = "last_updated"
internal const val TAG_BACKGROUND_DATA_SYNC_WORKER = "PUSH_AMP_BACKGROUND_DATA_SYNC_WORKER"
internal const val TAG_PUSH_AMP_DATA_SYNC_JOB = "PUSH_AMP_DATA_SYNC_JOB"
/**
 * 15 * 60 * 1000 = 900000 ms, 15 minutes, as an Int that callers convert with toLong.
 */
internal const val MINIMUM_SYNC_DELAY = 15 * 60 * 1000
