/*
 * Gson-mapped result of a guest registration: the mobo_id, access_token, fullname and phone keys
 * fill the four fields, and each field stays null when its key is absent.
 */
package vn.lanbevan.mobo.model;

import com.google.gson.annotations.SerializedName;

public class GuestRegistration {
	@SerializedName("mobo_id") private String moboId;
	@SerializedName("access_token") private String accessToken;
	@SerializedName("fullname") private String fullname;
	@SerializedName("phone") private String phone;
	
	public String getMoboId() {
		return moboId;
	}
	public String getAccessToken() {
		return accessToken;
	}
	public String getFullname() {
		return fullname;
	}
	public String getPhone() {
		return phone;
	}
	
	public void setMoboId(String moboId) {
		this.moboId = moboId;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}
	
	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * Lists all four field values under the label ModelRegisterGuest, and an unset field prints as
	 * the text null.
	 */
	@Override
	public String toString() {
		return "ModelRegisterGuest [moboId=" + moboId + ", acccessToken="
				+ accessToken + ", fullname=" + fullname + ", phone=" + phone
				+ "]";
	}
}
