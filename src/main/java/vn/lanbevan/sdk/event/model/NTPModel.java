/*
 * Reads the integer "timestamps" member of a JSON string into a public field at construction.
 */
package vn.lanbevan.sdk.event.model;

import org.json.JSONException;

/**
 * Parse timestamps from JSON
 */
public class NTPModel extends BaseModel {

    public NTPModel(String jObjstr) throws JSONException {
        super(jObjstr);
    }

    /**
     * Field initializers run after super(jObjstr), so jObj is already parsed here.
     */
    public int timestamps = jObj.getInt("timestamps");

}
