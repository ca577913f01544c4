/*
 * Tests AuthActivity's authorization flow. The activity opens a sign-in URL in the browser package
 * and receives the result either as a redirect through a new intent or as an "authResponse" extra.
 * It finishes with AUTH_STATUS GRANTED, DENIED or FAILURE, or with an AmazonPayError whose code is
 * AUTH_ERROR. ThirdPartyAuthorizationHelper.serviceStatus is static and outlives each activity, so
 * it is reset before every test. Timed behaviour, such as when the cancel button appears and when
 * a never-started sign-in cancels, is driven by idling the main looper for fixed durations.
 */
package com.amazon.identity.auth.apay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import authstate.AuthRequestState;

import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayError;
import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;
import com.amazon.identity.auth.device.authorization.R;
import com.amazon.identity.auth.device.authorization.ServiceConnectionState;
import com.amazon.identity.auth.device.authorization.ThirdPartyAuthorizationHelper;
import com.amazon.identity.auth.device.authorization.api.AuthzConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest {

    /**
     * The client id expected both in the sign-in URL and in a granted result.
     */
    private static final String CLIENT = "amzn1.application-oa2-client.test";
    /**
     * The redirect_uri expected in the sign-in URL; every simulated response is built on it.
     */
    private static final String REDIRECT = "amzn://in.burgerking.android";
    @Before
    public void resetService() {
        // A status left over from an earlier test would change whether a recreated activity waits
        // or cancels.
        ThirdPartyAuthorizationHelper.serviceStatus = ServiceConnectionState.UNINITIATED;
    }

    /** The test assets (src/test/assets) hold a merchant key; this activity sees the framework's assets only. */
    public static class NoKeyAuthActivity extends AuthActivity {
        @Override
        public AssetManager getAssets() {
            return Resources.getSystem().getAssets();
        }
    }

    /**
     * With no argument this builds a fresh request. With one, it simulates a returning activity:
     * authStarted is set and the response query is appended to REDIRECT as the authResponse extra.
     * Any argument beyond the first is ignored.
     */
    private static Intent request(String... response) {
        AuthRequestState state = new AuthRequestState("challenge", Arrays.asList("payments::read"), "st-1");
        Intent intent = new Intent().putExtra("AuthRequest", state).putExtra("stitchingId", "st-1");
        if (response.length > 0) {
            state.authStarted = true; // as left by an earlier run of the activity
            intent.putExtra("authResponse", REDIRECT + "?" + response[0]);
        }
        return intent;
    }

    private static Intent redirect(String query) {
        // as a browser delivers it, with its application id extra
        return new Intent(Intent.ACTION_VIEW, Uri.parse(REDIRECT + "?" + query))
                .putExtra("com.android.browser.application_id", "com.android.chrome");
    }

    /**
     * Checks that the activity is finishing with the given code, then returns the result extras
     * for further checks.
     */
    private static Bundle result(Activity activity, int code) {
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(code, shadow.getResultCode());
        return shadow.getResultIntent().getExtras();
    }

    /**
     * The error must be parcelled under "ERROR" with code AUTH_ERROR; only its message is
     * returned.
     */
    private static String error(Activity activity) {
        AmazonPayError error = result(activity, Activity.RESULT_CANCELED).getParcelable("ERROR");
        assertEquals("AUTH_ERROR", error.getCode());
        return error.getMessage();
    }

    /**
     * idleFor advances the paused main looper clock and runs every delayed post that falls due
     * within that time.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void signsInThroughTheCustomTabAndItsRedirect() {
        ActivityController<AuthActivity> controller = Robolectric.buildActivity(AuthActivity.class, request()).setup();
        Intent tab = shadowOf(controller.get()).getNextStartedActivity();
        Uri url = tab.getData();
        assertEquals("com.android.chrome", tab.getPackage());
        // The scope from the request comes after two scopes that the activity adds itself.
        assertEquals("payments::conduct_silentpay profile:user_id payments::read", url.getQueryParameter("scope"));
        assertEquals("challenge", url.getQueryParameter("code_challenge"));
        // PKCE with method S256 is used, and the caller's challenge is passed through unchanged.
        assertEquals("S256", url.getQueryParameter("code_challenge_method"));
        assertEquals(CLIENT, url.getQueryParameter("client_id"));
        assertEquals(REDIRECT, url.getQueryParameter("redirect_uri"));

        controller.pause().stop().restart();
        // The redirect echoes the state the sign-in URL carried, as an OAuth server returns it.
        controller.newIntent(redirect("code=AC1&state=" + url.getQueryParameter("state"))).resume();
        Bundle result = result(controller.get(), Activity.RESULT_OK);
        assertEquals("GRANTED", result.getString("AUTH_STATUS"));
        assertEquals("AC1", result.getString("authCode"));
        assertEquals(CLIENT, result.getString("lwaClientId"));
        assertEquals(REDIRECT, result.getString("redirectUri"));
    }

    @Test
    public void cancelButtonAndBackDenyAndLaterCallbacksAreOnlyLogged() {
        AuthActivity activity = Robolectric.buildActivity(AuthActivity.class, request()).setup().get();
        View cancel = activity.findViewById(R.id.cancelBtn);
        // The cancel button appears 12 s after setup: it is still invisible at 11.9 s and visible
        // at 12.0 s.
        idle(11900);
        assertEquals(View.INVISIBLE, cancel.getVisibility());
        idle(100);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        // The cancel button finishes with DENIED under RESULT_OK.
        assertEquals("DENIED", result(activity, Activity.RESULT_OK).getString("AUTH_STATUS"));
        activity.onAuthorizeError(new AuthError("late"));
        // The result stays DENIED, so an error arriving after the finish does not replace it.
        assertEquals("DENIED", result(activity, Activity.RESULT_OK).getString("AUTH_STATUS"));

        // back from the sign-in page without a redirect: the button comes after 6 s
        ActivityController<AuthActivity> back = Robolectric.buildActivity(AuthActivity.class, request()).setup();
        back.pause().stop().restart().resume();
        idle(6000);
        assertEquals(View.VISIBLE, back.get().findViewById(R.id.cancelBtn).getVisibility());
        // Back finishes with DENIED under RESULT_CANCELED, unlike the button's RESULT_OK, and the
        // late error again leaves that result alone.
        back.get().onBackPressed();
        back.get().onAuthorizeError(new AuthError("late"));
        assertEquals("DENIED", result(back.get(), Activity.RESULT_CANCELED).getString("AUTH_STATUS"));
    }

    @Test
    public void parsesAnAuthResponseExtra() {
        Bundle granted = result(Robolectric.buildActivity(AuthActivity.class, request("code=C9&scope=x")).setup().get(), Activity.RESULT_OK);
        assertEquals("GRANTED", granted.getString("AUTH_STATUS"));
        assertEquals("C9", granted.getString("authCode"));
        assertEquals(CLIENT, granted.getString("lwaClientId"));
        assertEquals(REDIRECT, granted.getString("redirectUri"));
        // An access_denied error maps to DENIED, while server_error maps to FAILURE.
        String[][] cases = {{"error=access_denied", "DENIED"}, {"error=server_error", "FAILURE"}};
        for (String[] c : cases) {
            Activity activity = Robolectric.buildActivity(AuthActivity.class, request(c[0])).setup().get();
            assertEquals(c[1], result(activity, Activity.RESULT_OK).getString("AUTH_STATUS"));
        }
        // A response with neither a code nor an error, or with an empty code, ends as an
        // AUTH_FAILURE error.
        for (String response : new String[] {"scope=x", "code="}) {
            assertEquals("AUTH_FAILURE", error(Robolectric.buildActivity(AuthActivity.class, request(response)).setup().get()));
        }
    }

    @Test
    public void missingRequestOrApiKeyEndsWithAnError() {
        // With no AuthRequest extra, create alone is enough to finish with INVALID_REQUEST.
        AuthActivity noRequest = Robolectric.buildActivity(AuthActivity.class, new Intent()).create().get();
        assertEquals("INVALID_REQUEST", error(noRequest));
        // listener callbacks with no state to restore are only logged
        noRequest.onAuthorizeSuccess(new AuthorizeResult(new Bundle()));
        Bundle cancelled = new Bundle();
        // The cancellation carries a cause id, as the authorization library's bundle provides it.
        cancelled.putString(AuthzConstants.BUNDLE_KEY.CAUSE_ID.val, "FAILED_AUTHENTICATION");
        noRequest.onAuthorizeCancel(new AuthCancellation(cancelled));
        noRequest.onAuthorizeError(new AuthError("late"));
        assertEquals("INVALID_REQUEST", error(noRequest));
        // With the assets hidden, no key is found and the activity finishes with
        // INVALID_API_KEY_ERROR.
        assertEquals("INVALID_API_KEY_ERROR", error(Robolectric.buildActivity(NoKeyAuthActivity.class, request()).setup().get()));
    }

    @Test
    public void stateSurvivesRecreationAndANeverStartedServiceCancels() {
        ActivityController<AuthActivity> controller = Robolectric.buildActivity(AuthActivity.class, request()).setup();
        // Drains the tab launch so that the null check after recreation sees only starts made
        // afterwards.
        shadowOf(controller.get()).getNextStartedActivity();
        controller.recreate();
        AuthActivity activity = controller.get();
        // The request and stitching id are restored from saved state. Because authStarted is set,
        // the sign-in page is not opened again.
        assertTrue(activity.authRequest.authStarted);
        assertEquals("st-1", activity.stitchingId);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        // After 1.5 s the recreated activity is still waiting, since serviceStatus keeps the value
        // the first run left.
        idle(1500);
        assertFalse(activity.isFinishing());

        // the same state in a new process, where no sign-in was started
        ThirdPartyAuthorizationHelper.serviceStatus = ServiceConnectionState.UNINITIATED;
        controller.recreate();
        // 300 ms after recreation with UNINITIATED status, the canceling text is shown. By 1.3 s
        // the activity has finished with AuthCancelled.
        idle(300);
        assertEquals("Canceling your Amazon Pay authorization",
                ((TextView) controller.get().findViewById(R.id.loading_text)).getText().toString());
        idle(1000);
        assertEquals("AuthCancelled", error(controller.get()));
    }
}
