/*
 * Holds one system conversation. Gson fills the first six fields from the server's JSON keys, and
 * MoboAdminDAO stores all eight fields in MOBO_ADMIN. isRead and isShown are local state: they
 * carry no JSON name and are set by the app or read back from the table.
 */
package vn.lanbevan.mobo.sdk.chat.db.model;

import com.google.gson.annotations.SerializedName;

/**
 * A system conversation (assistant or admin) as C_GET_SYSTEM_CONVERSATIONS gives it.
 */
public class DBModelMoboAdmin {
	/**
	 * Gson reads the key "admin_id" into adminId. MoboAdminDAO uses this same value as the table's
	 * primary key.
	 */
	@SerializedName("admin_id")
	private String adminId;
	@SerializedName("name")
	private String name;
	@SerializedName("avatar")
	private String avatar;
	@SerializedName("is_group")
	private String isGroup;
	@SerializedName("is_online")
	private String isOnline;
	@SerializedName("last_time")
	private String lastTime;
	/**
	 * These two fields have no SerializedName, so Gson reads them under their field names. When
	 * the server JSON leaves them out, both stay 0.
	 */
	private int isRead;
	private int isShown;

	public DBModelMoboAdmin() {
	}

	/**
	 * The parameter order matches MoboAdminDAO's column order. readEntity relies on it when
	 * building an entity from a cursor row.
	 */
	public DBModelMoboAdmin(String adminId, String name, String avatar, String isGroup, String isOnline, String lastTime, int isRead, int isShown) {
		this.adminId = adminId;
		this.name = name;
		this.avatar = avatar;
		this.isGroup = isGroup;
		this.isOnline = isOnline;
		this.lastTime = lastTime;
		this.isRead = isRead;
		this.isShown = isShown;
	}

	public String getAdminId() {
		return adminId;
	}

	public void setAdminId(String adminId) {
		this.adminId = adminId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getIsGroup() {
		return isGroup;
	}

	public void setIsGroup(String isGroup) {
		this.isGroup = isGroup;
	}

	public String getIsOnline() {
		return isOnline;
	}

	public void setIsOnline(String isOnline) {
		this.isOnline = isOnline;
	}

	public String getLastTime() {
		return lastTime;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public int getIsShown() {
		return isShown;
	}

	public void setIsShown(int isShown) {
		this.isShown = isShown;
	}
}
