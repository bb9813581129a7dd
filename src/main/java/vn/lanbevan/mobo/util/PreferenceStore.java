/*
 * Keeps one lazily created instance that wraps the private preferences of whatever activity the
 * SDK singleton holds, and offers int and string reads and writes on it. Every call catches and
 * logs its own exceptions, so a failed write is lost and a failed read returns the method's
 * starting value: null for getString, 0 for the integer readers.
 */
package vn.lanbevan.mobo.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import vn.lanbevan.mobo.sdk.MoboSDK;

public class PreferenceStore {

    SharedPreferences sharedPref = null;
    private static PreferenceStore instance = null;

    private static final String TAG = "PreferenceManager";

    private PreferenceStore(){

        // The activity is read once, at first use, so later activity changes in the SDK do not
        // reach this instance.
        sharedPref = MoboSDK.getInstance().getActivity().getPreferences(MoboSDK.getInstance().getActivity().MODE_APPEND);
    }

    public static PreferenceStore getInstance(){

        // Creation has no locking and happens on the first call; the SDK must already hold an
        // activity then, because the constructor reads it.
        if(instance == null){

            instance = new PreferenceStore();
        }
        return instance;
    }

    public void saveInt(String id, int value){

        try{
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt(id, value);
            // commit writes synchronously, so the value is stored before the method returns.
            editor.commit();
        }catch (Exception e){

            Log.e(TAG, "updateIntegerPreference Error: " + e.getMessage());
        }
    }

    public void saveString(String id, String value){

        try{
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(id, value);
            editor.commit();
        }catch (Exception e){

            Log.e(TAG, "updateStringPreference Error: " + e.getMessage());
        }
    }

    public String getString(String id){

        String outVal = null;
        try{
            // A missing key yields the string "0", not null.
            outVal = sharedPref.getString(id, "0");
        }catch (Exception e){

            Log.e(TAG, "getStringPreference Error: " + e.getMessage());
        }
        return outVal;
    }

    public Integer getInteger(String id){

        Integer outVal = 0;
        try{
            // A missing key yields -1, while an exception leaves the initial 0.
            outVal = sharedPref.getInt(id, -1);
        }catch (Exception e){

            Log.e(TAG, "getIntegerPreference Error: " + e.getMessage());
        }
        return outVal;
    }

    public Integer getIntegerOrZero(String id){

        Integer outVal = 0;
        try{
        	int tempVal = sharedPref.getInt(id, 0);
        	// Both a missing key and a stored -1 come back as 0; for example stored 5 returns 5
        	// and stored -1 returns 0.
        	if (tempVal == -1){
        		outVal = 0;
        	}else{
        		outVal = tempVal;
        	}
        }catch (Exception e){

            Log.e(TAG, "getIntegerPreference Error: " + e.getMessage());
        }
        return outVal;
    }
}
