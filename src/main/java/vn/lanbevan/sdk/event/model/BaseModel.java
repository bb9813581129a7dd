/*
 * Parses a JSON string once in the constructor and reads its fields through getters that print the
 * stack trace and return "" or 0 when a key is missing or mistyped; subclasses read jObj directly.
 */
package vn.lanbevan.sdk.event.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Util: Use the class to parse the fields of JSON
 */
public class BaseModel {
    protected JSONObject jObj;

    public BaseModel(String jObjstr) throws JSONException {

        // A null string leaves jObj null, and the getters then throw NullPointerException, which
        // their JSONException handlers do not catch.
        if (jObjstr != null) {
            jObj = new JSONObject(jObjstr);
        }

    }

    /**
     * Use the method to get the fields of JSON
     */
    public String getString(String key) {
        String field = "";
        try {

            field = jObj.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return field;
    }
    public int getInt(String key) {
        int field = 0;
        try {

            field = jObj.getInt(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return field;
    }
    public String getStringOnData(String key) {
        String field = "";
        try {
            // The "data" member is read as text and parsed a second time, so the key is looked up
            // one level down.
            JSONObject jTemp = new JSONObject(jObj.getString("data"));
            field = jTemp.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        } 
        return field;
    }
}
