/*
 * Gives the SMS payment type its JSON title and icon through BaseModel.
 */
package com.me.model;

import org.json.JSONException;

/**
 * The SMS payment type.
 */
public class PaymentSMSModel extends BaseModel {

	public PaymentSMSModel(String jObjstr, int imageLogoID) throws JSONException
	{
		super(jObjstr, imageLogoID);
	}
}
