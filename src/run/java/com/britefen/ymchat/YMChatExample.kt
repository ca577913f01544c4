/*
 * Runs the YMChat screen once under Robolectric from the command line. main passes the arguments
 * through a system property, because JUnit builds the test class itself. It runs Screen and exits
 * with 0 on success, 1 on failure, and 2 on bad usage. Screen builds a YMConfig and registers it
 * with ConfigService along with a bot-event listener, all before YellowBotWebViewActivity is
 * built. It then prints the container's fragment, the loaded URL, the custom status bar, its inset
 * sizes and what back does.
 */
package com.britefen.ymchat

import android.graphics.Insets
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.webkit.WebView
import com.britefen.ymchat.models.ConfigService
import com.britefen.ymchat.models.YMConfig
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Example: sets a chat config and opens the chat screen, as the app's JavaScript would, then prints what the
 * screen shows and what leaving it reports. Robolectric hosts the screen (main runs [Screen] through JUnit).
 * Args: <botId> [colour resource, e.g. android:color/holo_red_dark, or -] [hex colour, e.g. #FF336699]
 */
object YMChatExample {
    @JvmStatic
    fun main(args: Array<String>) {
        if (args.isEmpty()) {
            System.err.println("usage: YMChatExample <botId> [colourResource|-] [hexColour]")
            exitProcess(2)
        }
        // Arguments are joined by newlines and split back in open(), so an argument containing a
        // newline would become two.
        System.setProperty("ymchat.example.args", args.joinToString("\n"))
        val result = JUnitCore().run(Screen::class.java)
        result.failures.forEach { System.err.println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }

    @RunWith(RobolectricTestRunner::class)
    class Screen {
        @Test
        fun open() {
            val args = System.getProperty("ymchat.example.args").split("\n")
            val app = RuntimeEnvironment.getApplication()
            val config = YMConfig(args[0])
            args.getOrNull(1)?.takeIf { it != "-" }?.let { name ->
                val id = app.resources.getIdentifier(name, "color", app.packageName)
                // getIdentifier returns 0 for an unknown name; statusBarColor then keeps its
                // earlier value.
                if (id == 0) println("no colour resource named $name: none set") else config.statusBarColor = id
            }
            // Assigned even when absent, so a missing third argument stores null.
            config.statusBarColorFromHex = args.getOrNull(2)
            ConfigService.getInstance().setConfigData(config)
            YMChat.getInstance().onEventFromBot = YMChat.BotEventListener { println("event to the app: $it") }
            // -1 is shown as no colour; any other resource id prints as eight hex digits.
            val res = config.statusBarColor.let { if (it == -1) "-1 (none)" else "0x%08x".format(it) }
            println("config: bot ${config.botId}, statusBarColor $res, statusBarColorFromHex ${config.statusBarColorFromHex}")

            val activity = Robolectric.buildActivity(YellowBotWebViewActivity::class.java).setup().get()
            val fragments = activity.supportFragmentManager
            // Assumes the container's first child is the WebView; any other first child fails the
            // test with a ClassCastException.
            val page = activity.requireViewById<ViewGroup>(R.id.container).getChildAt(0) as WebView
            println("container shows ${fragments.findFragmentById(R.id.container)?.javaClass?.simpleName}, " +
                "back stack ${fragments.backStackEntryCount}")
            println("web view loads ${shadowOf(page).lastLoadedUrl}")
            val bar = activity.requireViewById<View>(R.id.customStatusBar)
            val colour = (bar.background as ColorDrawable?)?.color?.let { "#%08X".format(it) } ?: "none (default)"
            val shown = if (bar.visibility == View.VISIBLE) "shown" else "hidden"
            println("custom status bar (SDK ${android.os.Build.VERSION.SDK_INT}): $shown, colour $colour")
            // Robolectric hands the window no insets: play the system's part (63 px status bar, 84 px cutout on the left)
            val insets = WindowInsets.Builder().setInsets(WindowInsets.Type.statusBars(), Insets.of(0, 63, 0, 0))
                .setInsets(WindowInsets.Type.displayCutout(), Insets.of(84, 0, 0, 0)).build()
            // Dispatched to the container so the activity's inset handling runs as it would on a
            // device; the printed height and margins show how it used the 63 px and 84 px values.
            activity.requireViewById<View>(R.id.container).dispatchApplyWindowInsets(insets)
            val params = bar.layoutParams as ViewGroup.MarginLayoutParams
            println("given a 63 px status bar and an 84 px left cutout: height ${params.height} px, " +
                "side margins ${params.leftMargin}/${params.rightMargin} px")

            // isFinishing then tells whether back closed the activity.
            activity.onBackPressed()
            println("after back: finishing ${activity.isFinishing}")
        }
    }
}
