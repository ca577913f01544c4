// Stand-in for Login with Amazon (the sign-in service Amazon Pay uses; no registry here serves it):
// a granted sign-in, read from the result bundle.
package com.amazon.identity.auth.device.api.authorization;

import android.os.Bundle;

import com.amazon.identity.auth.device.authorization.api.AuthzConstants;

public final class AuthorizeResult {

    private final String authorizationCode;
    private final String clientId;
    private final String redirectUri;

    public AuthorizeResult(Bundle result) {
        authorizationCode = result.getString(AuthzConstants.BUNDLE_KEY.AUTHORIZATION_CODE.val);
        clientId = result.getString(AuthzConstants.BUNDLE_KEY.CLIENT_ID.val);
        redirectUri = result.getString(AuthzConstants.BUNDLE_KEY.REDIRECT_URI.val);
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public String getClientId() {
        return clientId;
    }

    public String getRedirectURI() {
        return redirectUri;
    }
}
