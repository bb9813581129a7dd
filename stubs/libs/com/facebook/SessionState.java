/* Stand-in for the Facebook Android SDK 3.x (com.facebook.SessionState): sign-in is a sign-in service. */
package com.facebook;

public enum SessionState {
    CREATED, CREATED_TOKEN_LOADED, OPENED, CLOSED;

    public boolean isClosed() {
        return this == CLOSED;
    }
}
