/*
 * Hosts the bot web view fragment in the container view and controls how the screen closes. On
 * devices newer than API 34 it shows a separate status bar view, tints it from the shared config
 * and resizes it whenever window insets arrive. Pressing back on the last fragment emits a
 * bot-closed event and then finishes.
 */
package com.britefen.ymchat

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowInsets
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.britefen.ymchat.models.ConfigService
import com.britefen.ymchat.models.YMBotEventResponse

class YellowBotWebViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_yellow_bot_web_view)

        loadFragment()
        
        // Setup custom status bar above API 34 (Android 15+)
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            val rootView = findViewById<View>(R.id.container)
            val customStatusBar = findViewById<View>(R.id.customStatusBar)
            customStatusBar.visibility = View.VISIBLE

            // Apply status bar color from config
            try {
                // Any failure here, such as an unknown resource id or a hex string that
                // Color.parseColor rejects, is swallowed, and the bar keeps its layout background.
                val statusBarColorResId = ConfigService.getInstance().getConfig().statusBarColor
                // -1 means no color resource is set; a non-empty hex value below overrides the
                // resource because it is applied second.
                if (statusBarColorResId != -1) {
                    customStatusBar.setBackgroundColor(ContextCompat.getColor(this, statusBarColorResId))
                }

                val statusBarColorHex = ConfigService.getInstance().getConfig().statusBarColorFromHex
                if (statusBarColorHex != null && statusBarColorHex.isNotEmpty()) {
                    customStatusBar.setBackgroundColor(Color.parseColor(statusBarColorHex))
                }
            } catch (e: Exception) {
                // Use default color if parsing fails
            }

            rootView?.setOnApplyWindowInsetsListener { view, insets ->
                return@setOnApplyWindowInsetsListener applyStatusBarInsets(customStatusBar, view, insets)
            }
        }
    }

    /**
     * Sets the bar height to the status bar's top inset and indents it by the cutout's side
     * insets, e.g. top 96 px with a right cutout of 40 px gives a 96 px bar ending 40 px short of
     * the right edge. The cast needs a ConstraintLayout parent, and the insets are returned
     * unchanged.
     */
    private fun applyStatusBarInsets(customStatusBar: View, view: View, insets: WindowInsets): WindowInsets {
        val statusInsets = insets.getInsets(WindowInsets.Type.statusBars())
        val cutoutInsets = insets.getInsets(WindowInsets.Type.displayCutout())
        val layoutParams = customStatusBar.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.height = statusInsets.top
        layoutParams.setMargins(cutoutInsets.left, 0, cutoutInsets.right, 0)
        customStatusBar.layoutParams = layoutParams
        customStatusBar.requestLayout()
        return insets
    }

    private fun loadFragment() {
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.container, YellowBotWebviewFragment.newInstance())
        // Putting this first transaction on the back stack makes the entry count 1 while the bot
        // is showing, which onBackPressed treats as closing the bot.
        fragmentTransaction.addToBackStack(null)
        fragmentTransaction.commit()
    }

    override fun onBackPressed() {
        try {
            // A single entry would otherwise pop to an empty container, so the event is emitted
            // and the activity finishes instead; deeper stacks pop normally.
            if (supportFragmentManager.backStackEntryCount == 1) {
                YMChat.getInstance().emitEvent(YMBotEventResponse("bot-closed", "", false))
                finish()
            } else {
                super.onBackPressed()
            }
        } catch (e: Exception) {
            finish()
        }
    }
}
