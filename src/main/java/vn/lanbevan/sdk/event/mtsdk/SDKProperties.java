/*
 * Keeps one shared JSON object of session properties, such as channel, version, device and tokens,
 * and exposes each member through a getter. setJson must be called first; every getter reads jObj
 * and, for a missing member, prints the stack trace and returns "" or 0. Most string getters pass
 * the value through Utilities.encodeParam, but getSecretKey returns the raw string and getDTime
 * returns a long.
 */
package vn.lanbevan.sdk.event.mtsdk;

import org.json.JSONException;
import org.json.JSONObject;

import vn.lanbevan.sdk.event.utils.Utilities;

public class SDKProperties {
    
    /**
     * Lazily created in getInstance without synchronization, so every caller shares the object
     * that setJson last filled.
     */
    static SDKProperties sdkProperties = null;
    
    private SDKProperties() {}
    
    public static SDKProperties getInstance() {
        if (sdkProperties == null) {
            sdkProperties = new SDKProperties();           
        }
        return sdkProperties;
    }
    
    /**
     * Member names looked up in jObj; each of the fourteen keys is read by exactly one getter
     * below.
     */
    public static final String KEY_CHANNEL = "channel";
    public static final String KEY_VERSION = "version";
    public static final String KEY_LANG = "lang";
    public static final String KEY_APP = "app";
    public static final String KEY_USER_AGENT = "user_agent";
    public static final String KEY_IP_USER = "ip_user";
    public static final String KEY_TELCO = "telco";
    public static final String KEY_MOBO_ID = "mobo_id";    
    public static final String KEY_FACEBOOK_ID = "facebook_id";
    public static final String KEY_DEVICE_ID = "device_id";
    public static final String KEY_PLATFORM = "platform";
    public static final String KEY_ACCESS_TOKEN = "access_token";
    public static final String KEY_SECRET = "secret_key";
    public static final String KEY_DTIME = "dtime";
    
    /**
     * Package-private and null until setJson succeeds; any getter called before then throws
     * NullPointerException, which the JSONException handlers do not catch.
     */
    JSONObject jObj;
    
    /**
     * If the string is not valid JSON the constructor throws before the assignment, so the
     * previously stored object stays in place.
     */
    public void setJson(String jObjStr) {
        try {
            jObj = new JSONObject(jObjStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
    }
    
    /**
     * Encoding happens in the same statement as the lookup, so a missing key skips encodeParam and
     * "" is returned as is; the other encoded getters behave the same way in two steps.
     */
    public String getChannel(){
        String field = "";
        try {
            field = Utilities.encodeParam( jObj.getString(KEY_CHANNEL));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return field;
    }
    
    public String getVersion(){
        String field = "";
        try {
            field = jObj.getString(KEY_VERSION);
            field = Utilities.encodeParam(field);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return field;
    }
    
    public String getLang(){
        String field = "";
        try {
            field = jObj.getString(KEY_LANG);
            field = Utilities.encodeParam(field);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return field;
    }
    
    public String getApp(){
        String field = "";
        try {
            field = jObj.getString(KEY_APP);
            field = Utilities.encodeParam(field);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return field;
    }
    
    public String getTelco(){
        String field = "";
        try {
            field = jObj.getString(KEY_TELCO);
            field = Utilities.encodeParam(field);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return field;
    }
    
    public String getUserAgent(){
        String field = "";
        try {
            field = jObj.getString(KEY_USER_AGENT);
            field = Utilities.encodeParam(field);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return field;
    }
    
    public String getIPUser(){
        String field = "";
        try {
            field = jObj.getString(KEY_IP_USER);
            field = Utilities.encodeParam(field);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return field;
    }
    
    public String getPlatform(){
        String field = "";
        try {
            field = jObj.getString(KEY_PLATFORM);
            field = Utilities.encodeParam(field);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return field;
    }

    public String getAccessToken() {
        String field = "";
        try {
            field = jObj.getString(KEY_ACCESS_TOKEN);
            field = Utilities.encodeParam(field);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return field;
    }
    
    public String getMoboID(){
        String field = "";
        try {
            field = jObj.getString(KEY_MOBO_ID);
            field = Utilities.encodeParam(field);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return field;
    }
    
    public String getFacebookID(){
        String field = "";
        try {
            field = jObj.getString(KEY_FACEBOOK_ID);
            field = Utilities.encodeParam(field);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return field;
    }

    public String getDeviceID() {
        String field = "";
        try {
            field = jObj.getString(KEY_DEVICE_ID);
            field = Utilities.encodeParam(field);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return field;
    }
    
    /**
     * Unlike most other string getters, the value is returned without encodeParam.
     */
    public String getSecretKey() {
        String field = "";
        try {
            field = jObj.getString(KEY_SECRET);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return field;
    }

    /**
     * Reads the member as a long; a missing or non-numeric value leaves the result at 0.
     */
    public long getDTime() {
        long field = 0;
        try {
            field = jObj.getLong(KEY_DTIME);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return field;
    }
}
