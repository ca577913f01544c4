package com.britefen.ymchat

import com.britefen.ymchat.models.YMBotEventResponse

/**
 * Entry point of the chat SDK, one per process. The app sets [onEventFromBot] to hear what the bot
 * and the chat screen report (for example `bot-closed` when the user leaves the screen).
 */
class YMChat private constructor() {

    fun interface BotEventListener {
        fun onSuccess(botEvent: YMBotEventResponse)
    }

    var onEventFromBot: BotEventListener? = null

    /** Hands the event to the listener set on this instance, if any. */
    fun emitEvent(event: YMBotEventResponse) {
        onEventFromBot?.onSuccess(event)
    }

    companion object {
        private val instance = YMChat()

        @JvmStatic
        fun getInstance(): YMChat = instance
    }
}
