package com.moengage.pushamp.internal.model

/**
 * The campaigns of one sync, each a push payload.
 */
internal data class CampaignData(val campaigns: List<Map<String, String>>)
