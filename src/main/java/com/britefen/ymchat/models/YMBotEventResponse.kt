package com.britefen.ymchat.models

/** One event for the app: its [code] (e.g. `bot-closed`), its [data], and whether the SDK itself raised it. */
data class YMBotEventResponse(val code: String, val data: String, val isInternal: Boolean)
