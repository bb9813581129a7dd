/*
 * Parses one payment method's JSON text into a title, an optional subtitle, a logo id and up to
 * three ItemModel arrays, built from the data, prices and exchange arrays. All parsing happens in
 * the constructor after BaseModel turns the string into jObj. The data key is required. The prices
 * and exchange arrays are built only when their key is present and not null; otherwise the array
 * stays null and its length stays zero.
 */
package com.me.model;

import org.json.JSONArray;
import org.json.JSONException;

public class PaymentItemModel extends BaseModel {
	
	public ItemModel[] items;
	public ItemModel[] prices;
	public ItemModel[] exchange;
	private String subtitle = "";
	public int itemsLen;
	public int pricesLen;
	public int exchangeLen;
	
	public PaymentItemModel(String jObjstr, int imageLogoID) throws JSONException
	{
		super(jObjstr);
		
		title = jObj.getString("title");
		
		if (jObj.has("subtitle"))
		{
			subtitle = jObj.getString("subtitle");
		}
		
		this.imageLogoID = imageLogoID;
		
		// The data value is read as a string and parsed again, so it must hold a JSON array; a
		// missing key throws JSONException.
		JSONArray jArray = new JSONArray(jObj.getString("data"));

		
		itemsLen = jArray.length();
		items = new ItemModel[itemsLen];
		
		for (int i=0; i < itemsLen; i++)
		{
			items[i] = new ItemModel(jArray.getString(i));
		}
		
		if (false == jObj.isNull("prices"))
		{
			jArray = new JSONArray(jObj.getString("prices"));

			pricesLen = jArray.length(); 
			prices = new ItemModel[pricesLen];

			for (int i=0; i < pricesLen; i++)
			{
				prices[i] = new ItemModel(jArray.getString(i));
			}

		}
		
		// exchange
		if (false == jObj.isNull("exchange"))
		{
			jArray = new JSONArray(jObj.getString("exchange"));

			exchangeLen = jArray.length();
			exchange = new ItemModel[exchangeLen];

			for (int i=0; i < exchangeLen; i++)
			{
				exchange[i] = new ItemModel(jArray.getString(i));
			}

		}
		
	}

	
	public String getSubtitle()
	{
		return subtitle;
		
	}

}
