/*
 * Gson-mapped server details for a user: a display name, a media URL, a SmartFox host, a link, a
 * ping value, a BlueBox port and a service id. Every field except ping is a string, so the port is
 * held as text and not as a number.
 */
package vn.lanbevan.mobo.model;

import com.google.gson.annotations.SerializedName;

public class UserServerInfo {
	
	@SerializedName("full_name") private String fullName;
	@SerializedName("media_url") private String mediaUrl;
	@SerializedName("smartfox_ip") private String smartfoxIp;
	@SerializedName("link") private String link;
	/**
	 * This is a long, so it reads 0 when the ping key is absent, and Gson fails on a non-numeric
	 * value.
	 */
	@SerializedName("ping") private long ping;
	@SerializedName("bluebox_port") private String blueboxPort;
	@SerializedName("mobo_service_id") 	private String moboServiceId;
	
	public String getMediaUrl() {
		return mediaUrl;
	}
	
	public long getPing() {
		return ping;
	}
	public String getBlueboxPort() {
		return blueboxPort;
	}
	public void setPing(long ping) {
		this.ping = ping;
	}
	public String getFullName() {
		return fullName;
	}
	public String getLink() {
		return link;
	}
	public String getMoboServiceId() {
		return moboServiceId;
	}
	public String getSmartfoxIp() {
		return smartfoxIp;
	}

	public void setMediaUrl(String mediaUrl) {
		this.mediaUrl = mediaUrl;
	}


	public void setBlueboxPort(String blueboxPort) {
		this.blueboxPort = blueboxPort;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}


	public void setLink(String link) {
		this.link = link;
	}


	public void setMoboServiceId(String moboServiceId) {
		this.moboServiceId = moboServiceId;
	}


	public void setSmartfoxIp(String smartfoxIp) {
		this.smartfoxIp = smartfoxIp;
	}


	/**
	 * Wraps each string value in single quotes but prints ping bare, all under the label
	 * ModelUserInfo.
	 */
	@Override
	public String toString() {
		return "ModelUserInfo{" +
				"fullName='" + fullName + '\'' +
				", mediaUrl='" + mediaUrl + '\'' +
				", smartfoxIp='" + smartfoxIp + '\'' +
				", link='" + link + '\'' +
				", ping=" + ping +
				", blueboxPort='" + blueboxPort + '\'' +
				", moboServiceId='" + moboServiceId + '\'' +
				'}';
	}
}
