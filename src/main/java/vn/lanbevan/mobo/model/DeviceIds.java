/*
 * Holds one device's identifiers and an account string, mapped to JSON keys by Gson through the
 * @SerializedName annotations. getInstance creates one shared copy on first use. Callers fill that
 * copy with the setters and read it back with the getters. Nothing is validated, so any field
 * stays null until it is set.
 */
package vn.lanbevan.mobo.model;

import com.google.gson.annotations.SerializedName;

public class DeviceIds {
	
	@SerializedName("account") private String account;
	@SerializedName("did1") private String did1;
	@SerializedName("did2") private String did2;
	@SerializedName("did_current") private String didCurrent;
	@SerializedName("adv_id") private String advId;
	@SerializedName("serial_no") private String serialNo;
	@SerializedName("sim_id") private String simId;
	@SerializedName("android_id") private String androidId;
	@SerializedName("imei") private String imei;
	@SerializedName("mac_address") private String macAddress;
	
	/**
	 * Gson skips static fields, so this shared copy never appears in serialized JSON. It is
	 * created on the first getInstance call and reused after that.
	 */
	static DeviceIds instance = null;
	private String deviceUuid;
	
	/**
	 * Every call after the first returns the same object, so values set through it are seen by all
	 * later callers.
	 */
	public static DeviceIds getInstance(){
		if(instance == null){
			instance = new DeviceIds();
		}
		return instance;
	}
	
	public String getDeviceUuid() {
		return deviceUuid;
	}

	public String getAccount() {
		return account;
	}

	public String getAdvId() {
		return advId;
	}

	public String getSerialNo() {
		return serialNo;
	}

	public String getSimId() {
		return simId;
	}

	public String getDid1() {
		return did1;
	}

	public String getDid2() {
		return did2;
	}

	public String getDidCurrent() {
		return didCurrent;
	}

	public String getImei() {
		return imei;
	}

	public String getAndroidId() {
		return androidId;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setDeviceUuid(String deviceUuid) {
		this.deviceUuid = deviceUuid;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setAdvId(String advId) {
		this.advId = advId;
	}

	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}

	public void setSimId(String simId) {
		this.simId = simId;
	}

	public void setAndroidId(String androidId) {
		this.androidId = androidId;
	}

	public void setDid1(String did1) {
		this.did1 = did1;
	}

	public void setDid2(String did2) {
		this.did2 = did2;
	}

	public void setDidCurrent(String didCurrent) {
		this.didCurrent = didCurrent;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}
	
	
}
