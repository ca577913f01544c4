package com.britefen.ymchat.models

/** Keeps the config of the chat to open; the caller sets it before it opens the chat screen. */
class ConfigService private constructor() {

    private var config: YMConfig? = null

    fun setConfigData(config: YMConfig) {
        this.config = config
    }

    fun getConfig(): YMConfig = config ?: throw IllegalStateException("No YMConfig set: call setConfigData first")

    companion object {
        private val instance = ConfigService()

        @JvmStatic
        fun getInstance(): ConfigService = instance
    }
}
