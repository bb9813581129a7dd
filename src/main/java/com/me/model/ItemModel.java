package com.me.model;

import org.json.JSONException;

/**
 * One entry of a payment option's data, prices or exchange list.
 */
public class ItemModel extends BaseModel {

	public ItemModel(String jObjstr) throws JSONException
	{
		super(jObjstr);
	}
}
