/*
 * Tests YellowBotWebViewActivity, which reads its settings from the ConfigService singleton and
 * reports events through YMChat's onEventFromBot listener. open sets both before building the
 * activity, so each test controls the config and collects the emitted events in a list. The tests
 * cover the web view fragment and its URL, the colour rules for the custom status bar, how window
 * insets size that bar, and back-press handling with one or more fragments.
 */
package com.britefen.ymchat

import android.graphics.Insets
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.webkit.WebView
import androidx.constraintlayout.widget.ConstraintLayout
import com.britefen.ymchat.models.ConfigService
import com.britefen.ymchat.models.YMBotEventResponse
import com.britefen.ymchat.models.YMConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class YellowBotWebViewActivityTest {

    /**
     * JUnit creates a new test instance for each test, so this list starts empty every time.
     */
    private val events = mutableListOf<YMBotEventResponse>()

    private fun open(config: YMConfig): YellowBotWebViewActivity {
        ConfigService.getInstance().setConfigData(config)
        YMChat.getInstance().onEventFromBot = YMChat.BotEventListener { events += it }
        return Robolectric.buildActivity(YellowBotWebViewActivity::class.java).setup().get()
    }

    /**
     * requireViewById throws if the layout lacks the custom status bar.
     */
    private fun statusBarOf(config: YMConfig): View = open(config).requireViewById(R.id.customStatusBar)

    /**
     * Returns null when the bar has no background; any background that is not a ColorDrawable
     * would throw ClassCastException.
     */
    private fun colourOf(view: View): Int? = (view.background as ColorDrawable?)?.color

    @Test
    fun opensConfiguredBotPageInContainerOnBackStack() {
        val activity = open(YMConfig("x1755"))

        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container) is YellowBotWebviewFragment)
        // The first fragment is added through the back stack, so the count is 1 and not 0.
        assertEquals(1, activity.supportFragmentManager.backStackEntryCount)
        val webView = activity.requireViewById<ViewGroup>(R.id.container).getChildAt(0) as WebView
        // The bot id becomes the last path segment of the loaded URL.
        assertEquals("https://bots.britefen.com/x1755", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun statusBarShowsColouredByResourceThenByHex() {
        // statusBarColor takes a colour resource id, resolved against the bar's context.
        val config = YMConfig("b").apply { statusBarColor = android.R.color.holo_red_dark }
        val bar = statusBarOf(config)
        val red = bar.context.getColor(android.R.color.holo_red_dark)
        assertEquals(View.VISIBLE, bar.visibility)
        assertEquals(red, colourOf(bar))

        // A valid 8-digit hex string overrides the resource colour.
        config.statusBarColorFromHex = "#FF336699"
        assertEquals(0xFF336699.toInt(), colourOf(statusBarOf(config)))
        // A 5-digit string does not parse, so the resource colour is used instead, and an empty
        // string behaves the same way. With neither value set, the bar has no background at all.
        config.statusBarColorFromHex = "#33669"
        assertEquals(red, colourOf(statusBarOf(config)))
        config.statusBarColorFromHex = ""
        assertEquals(red, colourOf(statusBarOf(config)))
        assertNull(colourOf(statusBarOf(YMConfig("b"))))
    }

    @Test
    fun statusBarTakesStatusInsetHeightAndCutoutSideMargins() {
        val activity = open(YMConfig("b"))
        // A 63 px status-bar inset becomes the bar's height, while the 12 px and 8 px cutout sides
        // become its left and right margins.
        val insets = WindowInsets.Builder()
            .setInsets(WindowInsets.Type.statusBars(), Insets.of(0, 63, 0, 0))
            .setInsets(WindowInsets.Type.displayCutout(), Insets.of(12, 0, 8, 0))
            .build()
        // Insets are dispatched through the container view.
        activity.requireViewById<View>(R.id.container).dispatchApplyWindowInsets(insets)

        val params = activity.requireViewById<View>(R.id.customStatusBar).layoutParams as ConstraintLayout.LayoutParams
        assertEquals(listOf(63, 12, 8), listOf(params.height, params.leftMargin, params.rightMargin))
    }

    @Test
    fun backWithOneFragmentEmitsBotClosedAndFinishes() {
        val activity = open(YMConfig("b"))
        activity.onBackPressed()
        // With a single fragment, back emits bot-closed with empty data and false, then finishes
        // the activity.
        assertEquals(listOf(YMBotEventResponse("bot-closed", "", false)), events)
        assertTrue(activity.isFinishing)

        val second = open(YMConfig("b"))
        // A listener that throws does not stop the activity from finishing.
        YMChat.getInstance().onEventFromBot = YMChat.BotEventListener { error("listener failed") }
        second.onBackPressed()
        assertTrue(second.isFinishing)
    }

    @Test
    fun backWithMoreFragmentsPopsOne() {
        val activity = open(YMConfig("b"))
        activity.supportFragmentManager.beginTransaction()
            .replace(R.id.container, YellowBotWebviewFragment.newInstance()).addToBackStack(null).commit()
        // Runs the pending commit so that the back stack holds two entries before back is pressed.
        shadowOf(Looper.getMainLooper()).idle()

        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        // Back pops only the top fragment, keeps the activity open and emits no event.
        assertEquals(1, activity.supportFragmentManager.backStackEntryCount)
        assertFalse(activity.isFinishing)
        assertTrue(events.isEmpty())
    }
}
