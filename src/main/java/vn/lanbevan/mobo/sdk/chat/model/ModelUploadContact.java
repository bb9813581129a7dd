package vn.lanbevan.mobo.sdk.chat.model;

import com.google.gson.annotations.SerializedName;

/**
 * U_UPLOAD_CONTACTS reply entry: a Mobo user whose phone (username, "84...") is in the contacts; contactName is the
 * phone book name matched to it.
 */
public class ModelUploadContact {

	@SerializedName("id")
	private String id;

	@SerializedName("username")
	private String username;

	@SerializedName("full_name")
	private String fullname;

	@SerializedName("avatar")
	private String avatar;

	@SerializedName("is_request")
	private String isRequest;

	private String contactName;

	public String getId() {
		return id;
	}

	public String getUsername() {
		return username;
	}

	public String getFullname() {
		return fullname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getIsRequest() {
		return isRequest;
	}

	public String getContactName() {
		return contactName;
	}

	public void setIsRequest(String isRequest) {
		this.isRequest = isRequest;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}
}
