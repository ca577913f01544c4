// Stand-in for Login with Amazon (the sign-in service Amazon Pay uses; no registry here serves it):
// a sign-in the user or the server turned down.
package com.amazon.identity.auth.device.api.authorization;

import android.os.Bundle;

import com.amazon.identity.auth.device.authorization.api.AuthzConstants;

public final class AuthCancellation {

    public enum Cause {
        /** The user declined (OAuth error access_denied). */
        FAILED_AUTHENTICATION,
        /** Any other error the server answered. */
        FAILED_REQUEST
    }

    private final Cause cause;
    private final String description;

    public AuthCancellation(Bundle result) {
        cause = Cause.valueOf(result.getString(AuthzConstants.BUNDLE_KEY.CAUSE_ID.val));
        description = result.getString("error_description");
    }

    public Cause getCause() {
        return cause;
    }

    @Override
    public String toString() {
        return "AuthCancellation{cause=" + cause + ", description=" + description + "}";
    }
}
