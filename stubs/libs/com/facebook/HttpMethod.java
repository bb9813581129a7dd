/* Stand-in for the Facebook Android SDK 3.x (com.facebook.HttpMethod): sign-in is a sign-in service. */
package com.facebook;

public enum HttpMethod {
    GET, POST
}
