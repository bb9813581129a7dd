package vn.lanbevan.mobo.sdk.chat.model;

import com.google.gson.annotations.SerializedName;

/**
 * The user that answers the GM support chat.
 */
public class ModelSupportUser {

	@SerializedName("user_id")
	private String userId;

	public String getUserId() {
		return userId;
	}
}
