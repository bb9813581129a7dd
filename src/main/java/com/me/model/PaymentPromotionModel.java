package com.me.model;

import org.json.JSONException;

/**
 * The promotions entry, kept apart from the payment types.
 */
public class PaymentPromotionModel extends BaseModel {

	public PaymentPromotionModel(String jObjstr, int imageLogoID) throws JSONException
	{
		super(jObjstr, imageLogoID);
	}
}
