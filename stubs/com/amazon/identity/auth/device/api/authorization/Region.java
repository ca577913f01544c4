// Stand-in for Login with Amazon (the sign-in service Amazon Pay uses; no registry here serves it):
// a region sign-in can run in.
package com.amazon.identity.auth.device.api.authorization;

public enum Region {
    EU
}
