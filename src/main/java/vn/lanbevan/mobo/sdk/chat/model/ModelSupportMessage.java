package vn.lanbevan.mobo.sdk.chat.model;

import com.google.gson.annotations.SerializedName;

/**
 * A support chat line from C_GET_SUPPORT_MESSAGES: sender and ModelChatContent JSON.
 */
public class ModelSupportMessage {

	@SerializedName("user_id")
	private String userId;

	@SerializedName("content")
	private String content;

	public String getUserId() {
		return userId;
	}

	public String getContent() {
		return content;
	}
}
