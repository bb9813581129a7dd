package com.me.model;

import org.json.JSONException;

/**
 * The wap (web page) payment type.
 */
public class PaymentWapModel extends BaseModel {

	public PaymentWapModel(String jObjstr, int imageLogoID) throws JSONException
	{
		super(jObjstr, imageLogoID);
	}
}
