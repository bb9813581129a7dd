/*
 * Holds one group row (name, avatar, a members string, group flags and a session id) as a mutable
 * bean whose identity, for equals and hashCode, is groupId alone. Two instances that differ in
 * every other field are therefore equal, so hashed collections and List.contains treat them as the
 * same group.
 */
package vn.lanbevan.mobo.sdk.chat.db.model;

@SuppressWarnings({"unused", "WeakerAccess"})
public class DBModelGroupMember {
	private long id;
	private String groupId;
	private String name;
	private String avatar;
	// members is kept as one String; nothing here splits or parses it.
	private String members;
	private int isGroup;
	private String sessionId;
	private int groupType;

	public DBModelGroupMember() {
	}

	public DBModelGroupMember(long id, String groupId, String name, String avatar, String members, int isGroup, String sessionId, int groupType) {
		this.id = id;
		this.groupId = groupId;
		this.name = name;
		this.avatar = avatar;
		this.members = members;
		this.isGroup = isGroup;
		this.sessionId = sessionId;
		this.groupType = groupType;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public int getGroupType() {
		return groupType;
	}

	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getIsGroup() {
		return isGroup;
	}

	public void setIsGroup(int isGroup) {
		this.isGroup = isGroup;
	}

	public String getMembers() {
		return members;
	}

	public void setMembers(String members) {
		this.members = members;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// instanceof also accepts subclasses, and it rejects null before the cast below.
		if (!(o instanceof DBModelGroupMember)) return false;

		DBModelGroupMember that = (DBModelGroupMember) o;

		// groupId must be set on this object because equals is called on it directly; a null
		// groupId on the argument just gives false.
		return getGroupId().equals(that.getGroupId());
	}

	@Override
	public int hashCode() {
		// Uses the same single field as equals, so equal objects always share a hash code; this
		// also needs a non-null groupId.
		return getGroupId().hashCode();
	}

	@Override
	public String toString() {
		return "DBModelGroupMember{" +
				"id=" + id +
				", groupId='" + groupId + '\'' +
				", name='" + name + '\'' +
				", avatar='" + avatar + '\'' +
				", members='" + members + '\'' +
				", isGroup=" + isGroup +
				", sessionId='" + sessionId + '\'' +
				", groupType=" + groupType +
				'}';
	}
}
