/*
 * Holds a system message as Gson reads it: the sender's id, name and avatar, the message time, and
 * the content as a raw string that is parsed on its own.
 */
package vn.lanbevan.mobo.sdk.chat.model;

import com.google.gson.annotations.SerializedName;

/**
 * A system message: its sender and its ModelChatContent JSON.
 */
public class ModelMoboMessage {

	@SerializedName("user_id")
	private String userId;

	@SerializedName("full_name")
	private String fullname;

	@SerializedName("avatar")
	private String avatar;

	/**
	 * The JSON value is itself a string. A second parse is needed to read its R, T, M, CID and AT
	 * fields.
	 */
	@SerializedName("content")
	private String content;

	/**
	 * Kept as the string the server sends. It is not converted to a number here.
	 */
	@SerializedName("time")
	private String time;

	public String getUserId() {
		return userId;
	}

	public String getFullname() {
		return fullname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}
}
