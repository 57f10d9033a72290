// Stand-in for the Facebook SDK's FacebookRequestError (a sign-in service, not rebuilt).
package com.facebook;

public class FacebookRequestError {
    private final String message;

    public FacebookRequestError(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
