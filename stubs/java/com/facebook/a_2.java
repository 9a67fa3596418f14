// Plain stand-in for the sign-in SDK's access token; no session exists here, so there is never a token.
package com.facebook;

public class a_2 {
    private boolean expired = true;

    public static a_2 a() {
        return null;
    }

    public boolean l() {
        return expired;
    }
}
