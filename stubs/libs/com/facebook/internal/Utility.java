/* Stand-in for the Facebook Android SDK 3.x (com.facebook.internal.Utility): only the helper the code calls. */
package com.facebook.internal;

public final class Utility {
    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
