// Stand-in for Login with Amazon (the sign-in service Amazon Pay uses; no registry here serves it):
// whether this process has started a sign-in.
package com.amazon.identity.auth.device.authorization;

public enum ServiceConnectionState {
    UNINITIATED, INITIATED
}
