/*
 * Parses the payment configuration JSON into a title, a description, an optional hotline and a
 * list of payment-method models. Each of six keys that is present and not null adds one model to
 * items, in fixed order: mopaysdk, sms, card, inapp_google, banking, wap. Each model gets its own
 * drawable logo, and len counts how many were added. A promotions object, when present, is kept
 * separately in promotionModel.
 */
package com.me.model;

import org.json.JSONException;

import vn.lanbevan.paymentsdk.R;

public class PaymentModel extends BaseModel 
{
	public BaseModel[] items;
	public int len = 0;
	public PaymentPromotionModel promotionModel;
	
	private String description;
	private String hotline;

	public PaymentModel(String jObjstr) throws JSONException 
	{
		super(jObjstr);
		// room for every payment type below
		len = 6;
		// The array is sized for all six methods, and len is then reset to count filled slots;
		// slots from len upward stay null.
		items = new BaseModel[len];
		len=0;
		title = jObj.getString("title");
		description = jObj.getString("description");
		
		if (jObj.has("hotline"))
		{
			hotline = jObj.getString("hotline");
		}
		
		if (false == jObj.isNull("mopaysdk"))
		{
			items[len] = new MopayModel(
					jObj.getString("mopaysdk"),
					R.drawable.sdk_payment_ico_mopay_vi);
			
			// len++ passes the current slot index to setPayType and then advances it; for example,
			// with only sms and card present, sms gets index 0 and card gets index 1.
			items[len].setPayType("mopaysdk", len++);
		}
		
		if (false == jObj.isNull("sms"))
		{
			items[len] = new PaymentSMSModel(
					jObj.getString("sms"),
					R.drawable.sdk_payment_ico_mopay_sms);
			
			items[len].setPayType("sms", len++);
		}
		
		if (false == jObj.isNull("card"))
		{
			items[len] = new PaymentItemModel(
					jObj.getString("card"),
					R.drawable.sdk_payment_ico_mopay_card);
			
			items[len].setPayType("card", len++);
		}
		
		if (false == jObj.isNull("inapp_google"))
		{
			items[len] = new PaymentINAPPModel(
					jObj.getString("inapp_google"),
					R.drawable.sdk_payment_ico_mopay_inapp);
			
			
			items[len].setPayType("inapp_google", len++);
		}
		
		if (false == jObj.isNull("banking"))
		{
			items[len] = new PaymentItemModel(
					jObj.getString("banking"),
					R.drawable.sdk_payment_ico_mopay_bank);
			
			items[len].setPayType("banking", len++);
		}
		
		if (false == jObj.isNull("wap"))
		{
			items[len] = new PaymentWapModel(
					jObj.getString("wap"),
					R.drawable.sdk_payment_ico_mopay_vi);
			
			items[len].setPayType("wap", len++);
		}
		
		if (false == jObj.isNull("promotions"))
		{
			promotionModel = new PaymentPromotionModel(jObj.getString("promotions"), R.drawable.sdk_mobo_crosssale_iconsale);
		}
		
	}
	
	public String getDescription()
	{
		return description;
	}
	
	public String getHotline()
	{
		return hotline;
	}

}
