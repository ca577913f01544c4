// Stand-in for Login with Amazon (the sign-in service Amazon Pay uses; no registry here serves it):
// starts a sign-in: records the request in its host's session and opens the sign-in page in the
// request's custom tab. The answer comes back as a redirect to the app (see RequestContext.onResume).
package com.amazon.identity.auth.device.api.authorization;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.authorization.InternalAuthManager;
import com.amazon.identity.auth.device.authorization.ThirdPartyAuthorizationHelper;
import com.amazon.identity.auth.device.authorization.api.AuthzConstants;
import com.amazon.identity.auth.device.interactive.InteractiveRequestRecord;

import java.util.UUID;

public final class AuthorizationManager {

    /** The sign-in page; the system property lwa.signin.url points it elsewhere for tests and tries. */
    public static final String SIGN_IN_URL = System.getProperty("lwa.signin.url", "https://www.amazon.in/ap/oa");

    private AuthorizationManager() {
    }

    /** The stand-in has one sign-in page, {@link #SIGN_IN_URL}, whatever the region. */
    public static void setRegion(Context context, Region region) {
    }

    /** Throws AuthError "Invalid API Key" when the app has no usable api_key.txt. */
    public static void authorize(AuthorizeRequest request) throws AuthError {
        Context context = request.requestContext.getContext();
        InternalAuthManager authManager = InternalAuthManager.getInstance(context);
        String redirectUri = authManager.getRedirectURI(context);

        Bundle requestParams = new Bundle();
        requestParams.putString(AuthzConstants.BUNDLE_KEY.CLIENT_ID.val, authManager.getClientId());
        requestParams.putString(AuthzConstants.BUNDLE_KEY.REDIRECT_URI.val, redirectUri);
        InteractiveRequestRecord record = new InteractiveRequestRecord(UUID.randomUUID().toString(), requestParams);
        request.requestContext.getRequestHost().submitRecord(record);

        String[] scopeNames = new String[request.scopes.size()];
        for (int i = 0; i < scopeNames.length; i++) {
            scopeNames[i] = request.scopes.get(i).getName();
        }
        Uri.Builder url = Uri.parse(SIGN_IN_URL).buildUpon()
                .appendQueryParameter("client_id", authManager.getClientId())
                .appendQueryParameter("response_type",
                        request.grantType == AuthorizeRequest.GrantType.AUTHORIZATION_CODE ? "code" : "token")
                .appendQueryParameter("scope", TextUtils.join(" ", scopeNames))
                .appendQueryParameter("redirect_uri", redirectUri)
                .appendQueryParameter("state", record.getRequestId());
        if (request.codeChallenge != null) {
            url.appendQueryParameter("code_challenge", request.codeChallenge)
                    .appendQueryParameter("code_challenge_method", request.codeChallengeMethod);
        }
        ThirdPartyAuthorizationHelper.openSignIn(context, request.requestContext.getCustomTabsIntent(), url.build());
    }
}
