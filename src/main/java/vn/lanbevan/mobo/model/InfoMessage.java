/*
 * Message data read from JSON by Gson: a link, the message text, a location, a multi flag, a
 * device id and an options object. getInstance creates one shared copy on first use. setInstance
 * lets any holder swap that copy for another object, which later getInstance calls then return.
 */
package vn.lanbevan.mobo.model;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class InfoMessage {
	
	@SerializedName("link") private String link;
	@SerializedName("message") private String message;
	@SerializedName("location") private String location;
	/**
	 * Unlike the other fields this one is package-private, and it reads false when the is_multi
	 * key is absent.
	 */
	@SerializedName("is_multi") boolean isMulti;
	@SerializedName("device_id") private String deviceId;
	
	private static InfoMessage instance;
	
	@SerializedName("options") private JSONObject options;
	
	public static InfoMessage getInstance() {
		if(instance == null){
			instance = new InfoMessage();
		}
		return instance;
	}

	public JSONObject getOptions() {
		return options;
	}

	/**
	 * Although this is an instance method, it writes the static field, so it replaces the shared
	 * copy for every caller of getInstance.
	 */
	public void setInstance(InfoMessage instance) {
		InfoMessage.instance = instance;
	}

	public void setMulti(boolean isMulti) {
		this.isMulti = isMulti;
	}

	public void setOptions(JSONObject options) {
		this.options = options;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getLink() {
		return link;
	}
	
	public String getLocation() {
		return location;
	}

	public String getMessage() {
		return message;
	}
	public boolean isMulti() {
		return isMulti;
	}
	
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setLink(String link) {
		this.link = link;
	}
	
	public void setLocation(String location) {
		this.location = location;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Leaves out location and options, and prints isMulti as true or false.
	 */
	@Override
	public String toString() {
		return "ModelInformation [link=" + link + ", message=" + message 
				+ ", isMulti="+isMulti+ ", deviceId="+deviceId+"]";
	}
	
}
