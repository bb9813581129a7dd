/*
 * Parses a JSON string once and offers lenient getters that print the error and return "" or 0
 * when a key is missing or has the wrong type.
 */
package vn.lanbevan.sdk.event.view;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseModel {
	protected JSONObject jObj;

	public BaseModel(String jObjStr) throws JSONException {
		if (jObjStr != null)
			jObj = new JSONObject(jObjStr);
	}

	public String getString(String name) {
		try {
			return jObj.getString(name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	public int getInt(String name) {
		try {
			return jObj.getInt(name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	public String getStringOnData(String name) {
		try {
			// The "data" value is itself a JSON string, which is parsed again before name is
			// looked up.
			JSONObject jTemp = new JSONObject(jObj.getString("data"));
			return jTemp.getString(name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}
}
