// Stand-in for the Facebook SDK's AccessToken (a sign-in service, not rebuilt): signed out until a
// caller sets a token.
package com.facebook;

public class AccessToken {
    private static AccessToken current;

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }
}
