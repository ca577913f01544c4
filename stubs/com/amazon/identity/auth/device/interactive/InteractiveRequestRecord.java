// Stand-in for Login with Amazon (the sign-in service Amazon Pay uses; no registry here serves it):
// one request a host has sent out.
package com.amazon.identity.auth.device.interactive;

import android.os.Bundle;

public final class InteractiveRequestRecord {

    private final String requestId;
    /** Values the request's result is built on (client id, redirect URI). */
    public final Bundle requestParams;
    /** Fragment hosts keep a reference to the requesting fragment here. */
    public Bundle wrappedFragmentBundle;

    public InteractiveRequestRecord(String requestId, Bundle requestParams) {
        this.requestId = requestId;
        this.requestParams = requestParams;
    }

    public String getRequestId() {
        return requestId;
    }
}
