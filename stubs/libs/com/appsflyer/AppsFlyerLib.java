/* Stand-in for the AppsFlyer attribution SDK (com.appsflyer.AppsFlyerLib): an attribution service. It keeps a stable
 * per-install uid and a launch count in SharedPreferences, and logs each tracked launch instead of sending it. */
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class AppsFlyerLib {
    private static String devKey;

    public static void setAppsFlyerKey(String key) {
        devKey = key;
    }

    public static void sendTracking(Context context) {
        SharedPreferences prefs = prefs(context);
        int launches = prefs.getInt("launches", 0) + 1;
        prefs.edit().putInt("launches", launches).commit();
        Log.d("AppsFlyer", "launch " + launches + " uid=" + getAppsFlyerUID(context) + " key=" + devKey);
    }

    public static synchronized String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = prefs(context);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            prefs.edit().putString("uid", uid).commit();
        }
        return uid;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("appsflyer_standin", Context.MODE_PRIVATE);
    }
}
