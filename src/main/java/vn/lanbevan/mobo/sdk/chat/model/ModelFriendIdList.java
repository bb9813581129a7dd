package vn.lanbevan.mobo.sdk.chat.model;

import com.google.gson.annotations.SerializedName;

/**
 * F_GET_FRIEND_ID_LIST reply: the ids of the friends and the user that answers support chats.
 */
public class ModelFriendIdList {

	@SerializedName("friends")
	private String[] friends;

	@SerializedName("support_user")
	private ModelSupportUser modelSupportUser;

	public String[] getFriends() {
		return friends;
	}

	public ModelSupportUser getModelSupportUser() {
		return modelSupportUser;
	}
}
