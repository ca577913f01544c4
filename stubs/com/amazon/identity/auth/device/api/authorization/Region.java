// Stand-in for Login with Amazon (the sign-in service Amazon Pay uses; no registry here serves it):
// the regions sign-in can run in.
package com.amazon.identity.auth.device.api.authorization;

public enum Region {
    AUTO, NA, EU, FE
}
