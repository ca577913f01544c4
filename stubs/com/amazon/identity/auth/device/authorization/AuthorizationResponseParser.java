// Stand-in for Login with Amazon (the sign-in service Amazon Pay uses; no registry here serves it):
// turns the sign-in response (the redirect URI with its parameters) into the result bundle.
package com.amazon.identity.auth.device.authorization;

import android.net.Uri;
import android.os.Bundle;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.authorization.api.AuthzConstants;

public final class AuthorizationResponseParser {

    /**
     * Every response parameter goes in under its own name, on top of a copy of requestParams (null:
     * none). An "error" adds CAUSE_ID (access_denied: FAILED_AUTHENTICATION, else FAILED_REQUEST); a
     * "code" adds GET_AUTH_CODE true and the code under AUTHORIZATION_CODE.
     */
    public Bundle extractResultsBundle(String response, Bundle requestParams) throws AuthError {
        int start = response == null ? -1 : response.indexOf('?');
        if (start < 0) {
            throw new AuthError("Response carries no parameters: " + response);
        }
        Bundle result = requestParams == null ? new Bundle() : new Bundle(requestParams);
        for (String pair : response.substring(start + 1).split("[&#]")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                result.putString(Uri.decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : Uri.decode(pair.substring(eq + 1)));
            }
        }
        if (result.containsKey("error")) {
            AuthCancellation.Cause cause = "access_denied".equals(result.getString("error"))
                    ? AuthCancellation.Cause.FAILED_AUTHENTICATION : AuthCancellation.Cause.FAILED_REQUEST;
            result.putString(AuthzConstants.BUNDLE_KEY.CAUSE_ID.val, cause.name());
        } else if (result.containsKey("code")) {
            result.putBoolean(AuthzConstants.BUNDLE_KEY.GET_AUTH_CODE.val, true);
            result.putString(AuthzConstants.BUNDLE_KEY.AUTHORIZATION_CODE.val, result.getString("code"));
        }
        return result;
    }
}
