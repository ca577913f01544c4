// Stand-in for Login with Amazon (the sign-in service Amazon Pay uses; no registry here serves it):
// the error a sign-in request ends with.
package com.amazon.identity.auth.device;

public class AuthError extends Exception {

    public AuthError(String message) {
        super(message);
    }
}
