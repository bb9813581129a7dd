/*
 * Gson-mapped SMS data with phone, content and message keys. The fields are package-private, so
 * classes in this package can read them directly as well as through the getters.
 */
package vn.lanbevan.mobo.model;

import com.google.gson.annotations.SerializedName;

public class SmsRequest {
	@SerializedName("phone") String phone;
	@SerializedName("content") String content;
	@SerializedName("message") String message;

	public String getContent() {
		return content;
	}

	public String getMessage() {
		return message;
	}

	public String getPhone() {
		return phone;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	
	public void setPhone(String phone) {
		this.phone = phone;
	}

	
}
