package com.me.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One part of the payment config, parsed from its JSON text: title, icon, and the pay type with
 * its position in the payment list.
 */
public class BaseModel {
	protected JSONObject jObj;
	public String title = "";
	public int imageLogoID;
	public String payType;
	public int payPosition;

	/**
	 * A null string leaves jObj null; any other text must be a JSON object or this throws.
	 */
	public BaseModel(String jObjstr) throws JSONException
	{
		if (jObjstr != null)
		{
			jObj = new JSONObject(jObjstr);
		}
	}

	/**
	 * A payment type with its icon; its title is "" when the JSON has none.
	 */
	public BaseModel(String jObjstr, int imageLogoID) throws JSONException
	{
		this(jObjstr);
		title = jObj.optString("title");
		this.imageLogoID = imageLogoID;
	}

	public void setPayType(String payType, int payPosition)
	{
		this.payType = payType;
		this.payPosition = payPosition;
	}
}
