package vn.lanbevan.mobo.sdk.chat.model;

import com.google.gson.annotations.SerializedName;

/**
 * A room member from C_GET_GROUP_MEMBERS; stored back as JSON with the keys ModelFriend reads.
 */
public class ModelMember {

	@SerializedName("id")
	private String id;

	@SerializedName("username")
	private String userName;

	@SerializedName("full_name")
	private String fullName;

	@SerializedName("name")
	private String name;

	@SerializedName("avatar")
	private String avatar;

	public String getId() {
		return id;
	}
}
