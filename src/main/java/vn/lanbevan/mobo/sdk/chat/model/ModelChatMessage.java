package vn.lanbevan.mobo.sdk.chat.model;

/**
 * An incoming chat: the decrypted content and the sender id.
 */
public class ModelChatMessage {

	private ModelChatContent content;

	private String from;

	public ModelChatContent getContent() {
		return content;
	}

	public String getFrom() {
		return from;
	}

	public void setContent(ModelChatContent content) {
		this.content = content;
	}

	public void setFrom(String from) {
		this.from = from;
	}
}
