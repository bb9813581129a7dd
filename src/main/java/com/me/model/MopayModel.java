package com.me.model;

import org.json.JSONException;

/**
 * The Mopay wallet (mopaysdk) payment type.
 */
public class MopayModel extends BaseModel {

	public MopayModel(String jObjstr, int imageLogoID) throws JSONException
	{
		super(jObjstr, imageLogoID);
	}
}
