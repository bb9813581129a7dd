/*
 * Requires an integer "timestamps" key, or the constructor throws.
 */
package vn.lanbevan.sdk.event.view;

import org.json.JSONException;

public class NTPModel extends BaseModel {
	public int timestamps;
	public NTPModel(String jObjStr) throws JSONException {
		super(jObjStr);
		timestamps = jObj.getInt("timestamps");
	}
}
