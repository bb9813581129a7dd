package vn.lanbevan.mobo.sdk.chat.model;

import com.google.gson.annotations.SerializedName;

/**
 * The chat notice shown on the floating Me button: its type, the message line and the unread count.
 * Sent as JSON in the chat broadcast and parsed by Gson.
 */
public class ModelChatMessageFroMeButton {

	@SerializedName("type")
	private String type;

	@SerializedName("message")
	private String message;

	@SerializedName("number")
	private String number;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}
}
