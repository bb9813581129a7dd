/* Stand-in for the Facebook Android SDK 3.x (com.facebook.FacebookException): sign-in is a sign-in service. */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
