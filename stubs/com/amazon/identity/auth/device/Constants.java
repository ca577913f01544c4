// Stand-in for Login with Amazon (the sign-in service Amazon Pay uses; no registry here serves it):
// the region and sub-region Amazon Pay's sign-in runs in.
package com.amazon.identity.auth.device;

import com.amazon.identity.auth.device.api.authorization.Region;

public final class Constants {

    public static final class AuthConstants {
        /** Region of Amazon Pay India's sign-in. */
        public static final Region REGION = Region.EU;
        /** Sub-region whose sign-in is split off from the region's. */
        public static final String SUB_REGION = "IN";
    }
}
