/*
 * A process-wide singleton over one private SharedPreferences file. getInstance(Context) must run
 * once before the no-argument getInstance, which returns null until then.
 */
package vn.lanbevan.sdk.lib;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's String key/value store, kept in SharedPreferences. */
public class Preference {
    private static Preference instance;
    private final SharedPreferences prefs;

    private Preference(Context context) {
        // The application context is kept so the singleton does not hold an activity.
        prefs = context.getApplicationContext().getSharedPreferences("mobo_sdk_preference", Context.MODE_PRIVATE);
    }

    public static synchronized Preference getInstance(Context context) {
        if (instance == null) {
            instance = new Preference(context);
        }
        return instance;
    }

    public static Preference getInstance() {
        return instance;
    }

    public String get(String key) {
        return prefs.getString(key, null);
    }

    public void save(String key, String value) {
        // commit writes synchronously on the calling thread.
        prefs.edit().putString(key, value).commit();
    }
}
