package com.me.model;

import org.json.JSONException;

/**
 * The Google in-app (inapp_google) payment type.
 */
public class PaymentINAPPModel extends BaseModel {

	public PaymentINAPPModel(String jObjstr, int imageLogoID) throws JSONException
	{
		super(jObjstr, imageLogoID);
	}
}
