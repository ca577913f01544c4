/*
 * Checks that the notification permission state is reported on foreground the first time and again
 * only after it changes. Notifications start disabled, two activity cycles run, then notifications
 * are enabled and a third activity starts. Exactly two report requests are expected, and the
 * "granted" value of each is read in order.
 */
package com.moengage.pushbase.internal

import android.app.Activity
import android.app.NotificationManager
import com.moengage.FakeDataCenter
import com.moengage.core.DataCenter
import com.moengage.core.MoEngage
import com.moengage.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushBaseTest {
    private val app = RuntimeEnvironment.getApplication()
    private val dc = FakeDataCenter()

    @After
    fun tearDown() = dc.close()

    @Test
    fun foregroundTracksTheFirstPermissionStateAndEachChange() {
        val manager = shadowOf(app.getSystemService(NotificationManager::class.java))
        manager.setNotificationsEnabled(false)
        MoEngage.initialiseDefaultInstance(MoEngage.Builder(app, "pb-perm", DataCenter.DATA_CENTER_1).build())
        // The second cycle sees the same state, so it adds no report.
        repeat(2) { Robolectric.buildActivity(Activity::class.java).setup().stop() }
        manager.setNotificationsEnabled(true)
        Robolectric.buildActivity(Activity::class.java).setup()

        waitUntil { dc.of("pb-perm", "report").size == 2 }
        val granted = dc.of("pb-perm", "report").map {
            // Takes the first "granted" value in each body.
            Regex("\"granted\":(\\w+)").find(it.body.readUtf8())!!.groupValues[1]
        }
        assertEquals(listOf("false", "true"), granted)
    }
}
