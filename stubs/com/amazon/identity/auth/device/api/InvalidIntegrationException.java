// Stand-in for Login with Amazon (the sign-in service Amazon Pay uses; no registry here serves it):
// thrown when the app is set up in a way sign-in cannot work with.
package com.amazon.identity.auth.device.api;

public class InvalidIntegrationException extends RuntimeException {

    public InvalidIntegrationException(String message, Throwable cause) {
        super(message, cause);
    }
}
