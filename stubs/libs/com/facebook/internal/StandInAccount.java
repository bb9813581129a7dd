/* Stand-in for the Facebook Android SDK 3.x: the account the stand-in holds (not a class of the real SDK). The user is a
 * stable per-install id with a plain name; the friends and likes lists start empty; posts and requests get fresh ids. */
package com.facebook.internal;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;

import java.util.Random;

public final class StandInAccount {
    public static String id;
    public static String name;
    public static final JSONArray friends = new JSONArray();
    public static final JSONArray likes = new JSONArray();
    private static int lastId;

    public static synchronized void load(Context context) {
        if (id != null) return;
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("facebook_standin", Context.MODE_PRIVATE);
        id = prefs.getString("id", null);
        if (id == null) {
            id = "1000" + (100000000L + new Random().nextInt(900000000));
            prefs.edit().putString("id", id).commit();
        }
        name = "Facebook User " + id.substring(id.length() - 4);
    }

    /** A fresh id for a post, photo or request of the user. */
    public static synchronized String newObjectId() {
        return id + "_" + (++lastId);
    }
}
