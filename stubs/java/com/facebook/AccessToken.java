// Plain stand-in for the sign-in SDK's access token; no session exists here, so there is never a token.
package com.facebook;

public class AccessToken {
    private boolean expired = true;

    public static AccessToken getCurrentAccessToken() {
        return null;
    }

    public boolean isExpired() {
        return expired;
    }
}
