package vn.lanbevan.mobo.sdk.chat.db.model;

/**
 * A friend row: the ModelFriend JSON and the chat session it was stored in.
 */
public class DBModelFriend {
	private long id;
	private String friend;
	private String sessionId;

	public DBModelFriend() {
	}

	public DBModelFriend(long id, String friend, String sessionId) {
		this.id = id;
		this.friend = friend;
		this.sessionId = sessionId;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getFriend() {
		return friend;
	}

	public void setFriend(String friend) {
		this.friend = friend;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
}
