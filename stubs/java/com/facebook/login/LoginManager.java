// Plain stand-in for the sign-in SDK's login manager; no session exists here, so log out only keeps state.
package com.facebook.login;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private boolean loggedOut;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
        loggedOut = true;
    }
}
