package com.britefen.ymchat.models

/** What one chat opens: the bot, and the colour of the status bar the screen draws on Android 15+. */
class YMConfig(val botId: String) {
    /** Colour resource id for the status bar; -1 for none. */
    var statusBarColor: Int = -1

    /** Colour as "#RRGGBB" or "#AARRGGBB"; when set, it wins over [statusBarColor]. */
    var statusBarColorFromHex: String? = null
}
