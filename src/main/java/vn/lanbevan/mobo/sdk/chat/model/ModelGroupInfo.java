/*
 * Holds a room's name, avatar and the two string flags that a C_GET_ROOM_INFO reply gives. Gson
 * fills them.
 */
package vn.lanbevan.mobo.sdk.chat.model;

import com.google.gson.annotations.SerializedName;

/**
 * C_GET_ROOM_INFO reply. isGroup "1" for a group, isPage "1" for a group page.
 */
public class ModelGroupInfo {

	@SerializedName("name")
	private String name;

	@SerializedName("avatar")
	private String avatar;

	/**
	 * Both flags are strings compared against "1", not booleans. A missing key leaves the field
	 * null.
	 */
	@SerializedName("is_group")
	private String isGroup;

	@SerializedName("is_page")
	private String isPage;

	public String getName() {
		return name;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getIsGroup() {
		return isGroup;
	}

	public String getIsPage() {
		return isPage;
	}
}
