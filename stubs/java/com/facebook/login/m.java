// Plain stand-in for the sign-in SDK's login manager; no session exists here, so log out only keeps state.
package com.facebook.login;

public class m {
    private static final m INSTANCE = new m();
    private boolean loggedOut;

    public static m a() {
        return INSTANCE;
    }

    public void b() {
        loggedOut = true;
    }
}
