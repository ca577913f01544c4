package com.britefen.ymchat

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.britefen.ymchat.models.ConfigService

/** The chat itself: a WebView on the page of the bot that the current config names. */
class YellowBotWebviewFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        WebView(requireContext()).apply {
            settings.javaScriptEnabled = true
            webViewClient = WebViewClient()
            loadUrl(botPageUrl(ConfigService.getInstance().getConfig().botId))
        }

    companion object {
        /** Where bots' pages live; a bot's page is this followed by its id. */
        const val BOT_PAGE_BASE_URL = "https://bots.britefen.com/"

        /** JVM system property that points the bot pages elsewhere (e.g. a server on this machine). */
        const val BOT_PAGE_BASE_URL_PROPERTY = "ymchat.botPageBaseUrl"

        fun botPageUrl(botId: String): String =
            System.getProperty(BOT_PAGE_BASE_URL_PROPERTY, BOT_PAGE_BASE_URL) + Uri.encode(botId)

        @JvmStatic
        fun newInstance(): YellowBotWebviewFragment = YellowBotWebviewFragment()
    }
}
