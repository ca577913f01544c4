/*
 * Checks how AuthenticationHandler keeps a JWT, attaches it to requests and drops it after
 * authentication failures. Tests set per-app-id responses through FakeDataCenter's answers map and
 * read the recorded requests with of(). The first test runs a push-amp background sync so a
 * request carries the token, answers it with 401, and then follows the effects. Those are an
 * inactive token, a failure count, a main-thread listener call, a later request without the
 * header, a count reset on going to background, and the token cleared on logout. The second test
 * calls onAuthenticationFailure directly.
 */
package com.moengage.core.internal.authorization

import android.os.Looper
import com.moengage.*
import com.moengage.core.internal.CoreInternalHelper
import com.moengage.core.internal.lifecycle.LifecycleManager
import com.moengage.core.internal.notifier.state.UserState
import com.moengage.core.internal.rest.NetworkAuthenticationData.Jwt
import com.moengage.core.model.authentication.AuthenticationError
import com.moengage.pushamp.internal.PushAmpInstanceProvider
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AuthenticationHandlerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val dc = FakeDataCenter()

    @After
    fun tearDown() = dc.close()

    @Test
    fun tokenIsSentAndA401InvalidatesItAndTellsTheListener() {
        val instance = newInstance("jwt-on", jwt = true)
        val handler = AuthenticationHandler.getInstance(instance)
        handler.initialiseListeners()
        val errors = mutableListOf<Pair<AuthenticationError, Boolean>>()
        // Records each error along with whether it was delivered on the main looper.
        handler.registerAuthenticationErrorListener { errors += it to (Looper.myLooper() == Looper.getMainLooper()) }
        handler.processJwtToken("t1", "u1")
        // Set before the sync, so the request carrying t1 gets 401 with the body "expired".
        dc.answers["jwt-on"] = MockResponse().setResponseCode(401).setBody("expired")
        val controller = PushAmpInstanceProvider.getControllerForInstance(instance)
        controller.onBackgroundSync(app)

        val sent = dc.of("jwt-on").single()
        assertEquals("Bearer t1", sent.getHeader("Authorization"))
        assertEquals("u1", sent.getHeader("MOE-AUTH-USER-IDENTIFIER"))
        assertFalse(handler.isTokenActive())
        assertEquals(1, handler.getFailureCountInSession())
        // The listener call is posted to the main looper, so the looper is idled before the errors
        // are checked.
        shadowOf(Looper.getMainLooper()).idle()
        // The error carries the app id, status 401, the response body and user u1, and the true
        // confirms main-thread delivery.
        assertEquals(listOf(AuthenticationError("jwt-on", 401, "expired", "u1") to true), errors)
        controller.onBackgroundSync(app)
        // The second request, made after the token was invalidated, has no Authorization header.
        assertNull(dc.of("jwt-on")[1].getHeader("Authorization"))

        // Going to background resets the session's failure count to 0.
        LifecycleManager.notifyBackgroundListeners(app)
        assertEquals(0, handler.getFailureCountInSession())
        handler.processJwtToken("t2", "u1")
        // LOGOUT_COMPLETED removes the stored token data.
        CoreInternalHelper.onUserStateChange(app, instance, UserState.LOGOUT_COMPLETED)
        assertNull(handler.getTokenData())
    }

    @Test
    fun onlyAFailureForTheCachedTokenInvalidatesItAndDisabledKeepsNone() {
        val handler = AuthenticationHandler.getInstance(newInstance("jwt-match", jwt = true))
        handler.processJwtToken("new", "u1")
        // A different token, then the right token with a different user: neither matches the
        // cached pair, so the token stays active.
        handler.onAuthenticationFailure(Jwt("old", "u1"))
        handler.onAuthenticationFailure(Jwt("new", "u2"))
        assertTrue(handler.isTokenActive())
        handler.onAuthenticationFailure(Jwt("new", "u1"))
        assertFalse(handler.isTokenActive())
        assertEquals(1, handler.getFailureCountInSession())
        // Without the jwt flag the handler stores no token at all.
        val disabled = AuthenticationHandler.getInstance(newInstance("jwt-off"))
        disabled.processJwtToken("t1", "u1")
        assertNull(disabled.getTokenData())
    }
}
