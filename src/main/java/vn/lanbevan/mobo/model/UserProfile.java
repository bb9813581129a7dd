/*
 * Gson-mapped user profile holding a Facebook id and name, the mobo_id, a device id, a full name,
 * an avatar, a birthday and a gender. All of these are kept as strings exactly as they arrive. An
 * absent key leaves its field null.
 */
package vn.lanbevan.mobo.model;

import com.google.gson.annotations.SerializedName;

public class UserProfile {
	@SerializedName("facebook_id") private String facebookId;
	@SerializedName("facebook_name") private String facebookName;
	@SerializedName("mobo_id") private String moboId;
	@SerializedName("device_id") private String deviceId;
	@SerializedName("fullname") private String fullname;
	/**
	 * Kept as plain text; this class neither loads nor checks the value.
	 */
	@SerializedName("avatar") private String avatar;
	/**
	 * No date parsing happens here, so the format is whatever the JSON carries.
	 */
	@SerializedName("birthday") private String birthday;
	/**
	 * Stored as a free string rather than a fixed set of values, so any text is accepted.
	 */
	@SerializedName("gender") private String gender;

	public String getFacebookId() {
		return facebookId;
	}

	public String getFacebookName() {
		return facebookName;
	}

	public String getMoboId() {
		return moboId;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getFullname() {
		return fullname;
	}

	public String getGender() {
		return gender;
	}

	public void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
	}

	public void setFacebookName(String facebookName) {
		this.facebookName = facebookName;
	}

	public void setMoboId(String moboId) {
		this.moboId = moboId;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	/**
	 * Lists all eight fields under the label ModelGetInfo, with moboId first rather than in
	 * declaration order.
	 */
	@Override
	public String toString() {
		return "ModelGetInfo [moboId=" + moboId + ", facebookId=" + facebookId
				+ ", facebookName=" + facebookName + ", deviceId=" + deviceId
				+ ", fullname=" + fullname + ", avatar=" + avatar
				+ ", birthday=" + birthday + ", gender=" + gender + "]";
	}
}
