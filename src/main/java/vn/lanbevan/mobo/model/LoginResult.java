/*
 * Gson-mapped login reply carrying the mobo_id, access_token and fullname keys. Each field keeps
 * null when the JSON lacks its key and can be overwritten through the setters.
 */
package vn.lanbevan.mobo.model;

import com.google.gson.annotations.SerializedName;

public class LoginResult {
	@SerializedName("mobo_id") private String moboId;
	@SerializedName("access_token") private String accessToken;
	@SerializedName("fullname") private String fullname;

	public String getMoboId() {
		return moboId;
	}
	
	public String getAccessToken() {
		return accessToken;
	}
	public String getFullname() {
		return fullname;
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

}
