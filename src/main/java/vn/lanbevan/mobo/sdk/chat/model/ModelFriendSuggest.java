/*
 * Suggested-friend entry filled by Gson from JSON keys id, full_name, avatar, distance and
 * is_request, or by its all-fields constructor; beyond getters, setters and toString it adds no
 * logic, and equality is identity-based.
 */
package vn.lanbevan.mobo.sdk.chat.model;

import com.google.gson.annotations.SerializedName;

public class ModelFriendSuggest {

	@SerializedName("id")
	private String id;

	@SerializedName("full_name")
	private String fullname;

	@SerializedName("avatar")
	private String avatar;

	/**
	 * distance is a primitive int, so a missing JSON key leaves it 0, which cannot be told apart
	 * from a real distance of 0.
	 */
	@SerializedName("distance")
	private int distance;

	/**
	 * is_request comes as a String and is stored without interpretation.
	 */
	@SerializedName("is_request")
	private String isRequest;

	public ModelFriendSuggest() {
	}

	public ModelFriendSuggest(String id, String fullname, String avatar, int distance, String isRequest) {
		this.id = id;
		this.fullname = fullname;
		this.avatar = avatar;
		this.distance = distance;
		this.isRequest = isRequest;
	}

	public String getAvatar() {
		return avatar;
	}

	public int getDistance() {
		return distance;
	}

	public String getFullname() {
		return fullname;
	}

	public String getId() {
		return id;
	}

	public String getIsRequest() {
		return isRequest;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIsRequest(String isRequest) {
		this.isRequest = isRequest;
	}

	@Override
	public String toString() {
		return "ModelFriendSuggest{" +
				"id='" + id + '\'' +
				", fullname='" + fullname + '\'' +
				", avatar='" + avatar + '\'' +
				", distance=" + distance +
				", isRequest='" + isRequest + '\'' +
				'}';
	}
}
