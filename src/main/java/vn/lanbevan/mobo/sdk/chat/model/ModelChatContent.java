package vn.lanbevan.mobo.sdk.chat.model;

import com.google.gson.annotations.SerializedName;

/**
 * Content of a chat or system message, as sendTextMessage builds it: R room id, T time in millis, M the
 * URL-encoded text, CID the chat id; system messages add the sender (UID, FN, AV) and AT, the activity type.
 */
public class ModelChatContent {

	@SerializedName("R")
	private String roomId;

	@SerializedName("T")
	private Long time;

	@SerializedName("M")
	private String message;

	@SerializedName("CID")
	private String chatId;

	@SerializedName("UID")
	private String userId;

	@SerializedName("FN")
	private String fullname;

	@SerializedName("AV")
	private String avatar;

	@SerializedName("AT")
	private String activityType;

	public String getRoomId() {
		return roomId;
	}

	public Long getTime() {
		return time;
	}

	public String getMessage() {
		return message;
	}

	public String getChatId() {
		return chatId;
	}

	public String getUserId() {
		return userId;
	}

	public String getFullname() {
		return fullname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getActivityType() {
		return activityType;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
