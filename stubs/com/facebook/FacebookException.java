/*
 * Stand-in for the Facebook Android SDK, written for this project: FacebookException, the SDK's
 * unchecked error type.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public FacebookException() {
        super();
    }

    public FacebookException(String message) {
        super(message);
    }
}
