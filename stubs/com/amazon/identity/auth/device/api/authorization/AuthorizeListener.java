// Stand-in for Login with Amazon (the sign-in service Amazon Pay uses; no registry here serves it):
// receives the outcome of a sign-in request.
package com.amazon.identity.auth.device.api.authorization;

import com.amazon.identity.auth.device.AuthError;

public abstract class AuthorizeListener {

    public abstract void onSuccess(AuthorizeResult result);

    public abstract void onError(AuthError error);

    public abstract void onCancel(AuthCancellation cancellation);
}
