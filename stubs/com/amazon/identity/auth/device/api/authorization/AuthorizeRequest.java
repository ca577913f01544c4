// Stand-in for Login with Amazon (the sign-in service Amazon Pay uses; no registry here serves it):
// what a sign-in asks for.
package com.amazon.identity.auth.device.api.authorization;

import com.amazon.identity.auth.device.api.workflow.RequestContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class AuthorizeRequest {

    public enum GrantType {
        ACCESS_TOKEN, AUTHORIZATION_CODE
    }

    final RequestContext requestContext;
    final List<Scope> scopes = new ArrayList<>();
    GrantType grantType = GrantType.ACCESS_TOKEN;
    String codeChallenge;
    String codeChallengeMethod;

    AuthorizeRequest(RequestContext requestContext) {
        this.requestContext = requestContext;
    }

    public static final class Builder {

        private final AuthorizeRequest request;

        public Builder(RequestContext requestContext) {
            request = new AuthorizeRequest(requestContext);
        }

        public Builder addScopes(Scope... scopes) {
            request.scopes.addAll(Arrays.asList(scopes));
            return this;
        }

        /** The stand-in's sign-in page returns no user data either way. */
        public Builder shouldReturnUserData(boolean returnUserData) {
            return this;
        }

        public Builder forGrantType(GrantType grantType) {
            request.grantType = grantType;
            return this;
        }

        public Builder withProofKeyParameters(String codeChallenge, String codeChallengeMethod) {
            request.codeChallenge = codeChallenge;
            request.codeChallengeMethod = codeChallengeMethod;
            return this;
        }

        /** The stand-in has one sign-in page for every sub-region. */
        public Builder splitSignInForSubRegion(String subRegion) {
            return this;
        }

        public AuthorizeRequest build() {
            return request;
        }
    }
}
