// Stand-in for Login with Amazon (the sign-in service Amazon Pay uses; no registry here serves it):
// makes scopes by name.
package com.amazon.identity.auth.device.api.authorization;

public final class ScopeFactory {

    private ScopeFactory() {
    }

    public static Scope scopeNamed(String name) {
        return new Scope(name);
    }
}
