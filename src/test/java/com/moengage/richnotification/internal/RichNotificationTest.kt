/*
 * Checks that an instance's notifications are cleared when logout starts, not when it completes,
 * and that only that instance's are removed. Each of two instances gets one push, routed by
 * moe_app_id. LOGOUT_COMPLETED leaves rn-user's notification, LOGOUT_STARTED removes it, and
 * rn-other's notification stays.
 */
package com.moengage.richnotification.internal

import com.moengage.core.DataCenter
import com.moengage.core.MoEngage
import com.moengage.core.internal.CoreInternalHelper
import com.moengage.core.internal.SdkInstanceManager
import com.moengage.core.internal.notifier.state.UserState
import com.moengage.newInstance
import com.moengage.pushbase.internal.PushHelper
import com.moengage.shown
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*

@RunWith(RobolectricTestRunner::class)
class RichNotificationTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun logoutStartedRemovesOnlyThatInstancesNotifications() {
        MoEngage.initialiseDefaultInstance(MoEngage.Builder(app, "rn-user", DataCenter.DATA_CENTER_1).build())
        newInstance("rn-other")
        listOf("rn-user", "rn-other").forEach {
            // The title is the app id, and moe_app_id decides which instance handles the payload.
            PushHelper.getInstance().handlePushPayload(app, mapOf("gcm_title" to it, "moe_app_id" to it))
        }
        val instance = SdkInstanceManager.getInstanceForAppId("rn-user")!!
        CoreInternalHelper.onUserStateChange(app, instance, UserState.LOGOUT_COMPLETED)
        assertEquals(1, app.shown("rn-user").size)
        CoreInternalHelper.onUserStateChange(app, instance, UserState.LOGOUT_STARTED)
        assertEquals(0, app.shown("rn-user").size)
        assertEquals(1, app.shown("rn-other").size)
    }
}
