package com.moengage.core.internal.model.meta

import android.net.Uri

/**
 * What the SDK reads from the intent an activity was opened with.
 */
data class IntentMetaData(val intentUri: Uri?)
