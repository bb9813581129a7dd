package vn.lanbevan.sdk.lib;

import android.util.Log;

/** SDK log: each line goes to android.util.Log, prefixed with the logger's name (a tag or the SDK version). */
public class Logger {
    private final String name;

    public Logger(String name) {
        this.name = name;
    }

    public void d(String tag, String msg) {
        Log.d(tag, "[" + name + "] " + msg);
    }

    public void e(String tag, String msg) {
        Log.e(tag, "[" + name + "] " + msg);
    }
}
