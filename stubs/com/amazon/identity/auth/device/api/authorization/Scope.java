// Stand-in for Login with Amazon (the sign-in service Amazon Pay uses; no registry here serves it):
// a named permission a sign-in request asks for.
package com.amazon.identity.auth.device.api.authorization;

public final class Scope {

    private final String name;

    Scope(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
