/*
 * Keeps process-wide chat state in a lazily created singleton: connection settings (smartfoxIp,
 * smartfoxPort, keys, service id, media URL), screen visibility flags, a connection status and
 * shared lists stay in memory, while the session id, chat counters, upload-contact value and
 * current chat user id go through PreferenceStore so they outlive the instance. The first
 * getInstance must come after MoboSDK holds an Activity, because the constructor reads it.
 * removeChatInfo clears most connection strings but not moboLink, the flags or the lists;
 * setInstance(null) makes the next getInstance build a fresh instance.
 */
package vn.lanbevan.mobo.sdk.chat.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.sdk.chat.db.model.DBModelGroupMember;
import vn.lanbevan.mobo.util.PreferenceStore;
import vn.lanbevan.mobo.sdk.chat.utils.ChatConstant;

public class ModelMoboChat {
	private static final String TAG = "ModelMoboChat";

	/**
	 * Set lazily by getInstance or directly by setInstance.
	 */
	private static ModelMoboChat instance = null;

	private String smartfoxIp;
	private String smartfoxPort;
	private String moboLink;
	private String privateKey;
	private String sfsKey;
	private String moboServiceId;
	private String fullname;
	private String mediaURL;

	/**
	 * All visibility flags start false; isAssistantMoboVisible and isChatMainVisible are not
	 * assigned in the constructor and rely on the Java default of false.
	 */
	private boolean isChatVisible;
	private boolean isRecentChatVisible;
	private boolean isListFriendVisible;
	private boolean isAddMoreFriendVisible;
	private boolean isAddFriendVisible;
	private boolean isAdminMoboVisible;
	private boolean isSettingVisible;
	private boolean isSettingGroupVisible;
	private boolean isAssistantMoboVisible;
	private boolean isChatMainVisible;

	/**
	 * These collections are returned by reference from their getters, so a caller that mutates one
	 * changes the state every other reader sees.
	 */
	private ModelSupportUser modelSupportUser;
	private HashMap<String, String> nameMessageData;
	private List<String> friendIds;

	private boolean isPause;
	/**
	 * Starts as ChatConstant.CONNECTION_CLOSE; only setConnectionStatus changes it.
	 */
	private int connectionStatus;

	private List<DBModelGroupMember> groupMembers;

	private boolean isLogout;

	/**
	 * Filled from the Activity's preferences in the constructor; the update and get methods below
	 * read and write through PreferenceStore, not this field.
	 */
	SharedPreferences sharedPref;

	/**
	 * Keys under which PreferenceStore saves the persisted values; renaming a key leaves values
	 * stored under the old key unreachable.
	 */
	private static final String SESSION_ID = "session_id";
	private static final String NUMBER_OF_CHAT = "number_of_chat";
	private static final String NUMBER_OF_GM_CHAT = "number_of_gm_chat";
	private static final String UPLOAD_CONTACT = "upload_contact";
	private static final String CURRENT_CHAT_USER_ID = "current_chat_user_id";

	private ModelMoboChat() {
		// Strings start empty rather than null, and removeChatInfo puts most of them back to the
		// same empty value.
		smartfoxIp = "";
		smartfoxPort = "";
		moboLink = "";
		privateKey = "";
		sfsKey = "";
		moboServiceId = "";
		fullname = "";
		mediaURL = "";

		isChatVisible = false;
		isRecentChatVisible = false;
		isListFriendVisible = false;
		isAddMoreFriendVisible = false;
		isAddFriendVisible = false;
		isAdminMoboVisible = false;
		isSettingVisible = false;
		isSettingGroupVisible = false;

		nameMessageData = new HashMap<String, String>();
		modelSupportUser = new ModelSupportUser();
		friendIds = new ArrayList<String>();

		isPause = false;

		connectionStatus = ChatConstant.CONNECTION_CLOSE;

		groupMembers = new ArrayList<DBModelGroupMember>();
		isLogout = false;

		// The Activity must already be set on MoboSDK, since getPreferences is called on it with
		// no null check.
		Activity activity = MoboSDK.getInstance().getActivity();
		MoboSDK.getInstance().getActivity();
		sharedPref = activity.getPreferences(Context.MODE_APPEND);
	}

	/**
	 * The first call builds the instance, and every later call returns that same one until
	 * setInstance replaces it.
	 */
	public static ModelMoboChat getInstance() {
		if (instance == null) {
			instance = new ModelMoboChat();
		}
		return instance;
	}

	/**
	 * Passing null clears the singleton, so the next getInstance runs the constructor again and
	 * resets every in-memory field; PreferenceStore values are untouched.
	 */
	public static void setInstance(ModelMoboChat model) {
		instance = model;
	}

	public int getConnectionStatus() {
		return connectionStatus;
	}

	/**
	 * Read from PreferenceStore on each call instead of a field, so the value survives a new
	 * ModelMoboChat instance.
	 */
	public String getCurrentChatUserId() {
		return PreferenceStore.getInstance().getString(CURRENT_CHAT_USER_ID);
	}

	public List<String> getFriendIds() {
		return friendIds;
	}

	public String getFullname() {
		return fullname;
	}

	public List<DBModelGroupMember> getGroupMembers() {
		return groupMembers;
	}

	public String getMediaURL() {
		return mediaURL;
	}

	public String getMoboLink() {
		return moboLink;
	}

	public String getMoboServiceId() {
		return moboServiceId;
	}

	public ModelSupportUser getModelSupportUser() {
		return modelSupportUser;
	}

	public HashMap<String, String> getNameMessageData() {
		return nameMessageData;
	}

	/**
	 * Counts are stored and returned as Strings; any numeric conversion is left to callers.
	 */
	public String getNumberOfChat() {
		return PreferenceStore.getInstance().getString(NUMBER_OF_CHAT);
	}

	public String getNumberOfGMChat() {
		return PreferenceStore.getInstance().getString(NUMBER_OF_GM_CHAT);
	}

	public String getPrivateKey() {
		return privateKey;
	}

	public String getSessionId() {
		return PreferenceStore.getInstance().getString(SESSION_ID);
	}

	public String getSfsKey() {
		return sfsKey;
	}

	public String getSmartfoxIp() {
		return smartfoxIp;
	}

	public String getSmartfoxPort() {
		return smartfoxPort;
	}

	public String getUploadContact() {
		return PreferenceStore.getInstance().getString(UPLOAD_CONTACT);
	}

	public boolean isAddFriendVisible() {
		return isAddFriendVisible;
	}

	public boolean isAddMoreFriendVisible() {
		return isAddMoreFriendVisible;
	}

	public boolean isAdminMoboVisible() {
		return isAdminMoboVisible;
	}

	public boolean isAssistantMoboVisible() {
		return isAssistantMoboVisible;
	}

	public boolean isChatMainVisible() {
		return isChatMainVisible;
	}

	public boolean isChatVisible() {
		return isChatVisible;
	}

	public boolean isListFriendVisible() {
		return isListFriendVisible;
	}

	public boolean isLogout() {
		return isLogout;
	}

	public boolean isPause() {
		return isPause;
	}

	public boolean isRecentChatVisible() {
		return isRecentChatVisible;
	}

	public boolean isSettingGroupVisible() {
		return isSettingGroupVisible;
	}

	public boolean isSettingVisible() {
		return isSettingVisible;
	}

	/**
	 * Resets connection strings to empty but keeps moboLink, the visibility flags,
	 * connectionStatus, isLogout, the lists and every PreferenceStore value; code that needs those
	 * reset must do it separately.
	 */
	public void removeChatInfo() {
		smartfoxIp = "";
		smartfoxPort = "";
		fullname = "";
		mediaURL = "";
		privateKey = "";
		sfsKey = "";
		moboServiceId = "";
	}

	public void setAddFriendVisible(boolean isAddFriendVisible) {
		this.isAddFriendVisible = isAddFriendVisible;
	}

	public void setAddMoreFriendVisible(boolean isAddMoreFriendVisible) {
		this.isAddMoreFriendVisible = isAddMoreFriendVisible;
	}

	public void setAdminMoboVisible(boolean isAdminMoboVisible) {
		this.isAdminMoboVisible = isAdminMoboVisible;
	}

	public void setAssistantMoboVisible(boolean isAssistantMoboVisible) {
		this.isAssistantMoboVisible = isAssistantMoboVisible;
	}

	public void setChatMainVisible(boolean isChatMainVisible) {
		this.isChatMainVisible = isChatMainVisible;
	}

	public void setChatVisible(boolean isChatVisible) {
		this.isChatVisible = isChatVisible;
	}

	public void setConnectionStatus(int connectionStatus) {
		this.connectionStatus = connectionStatus;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show up through getFriendIds.
	 */
	public void setFriendIds(List<String> listFriendIds) {
		this.friendIds = listFriendIds;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	/**
	 * Same sharing as setFriendIds: the passed list becomes the live groupMembers list.
	 */
	public void setGroupMembers(List<DBModelGroupMember> groupMembers) {
		this.groupMembers = groupMembers;
	}

	public void setListFriendVisible(boolean isListFriendVisible) {
		this.isListFriendVisible = isListFriendVisible;
	}

	public void setLogout(boolean isLogout) {
		this.isLogout = isLogout;
	}

	public void setMediaURL(String mediaURL) {
		this.mediaURL = mediaURL;
	}

	public void setMoboLink(String moboLink) {
		this.moboLink = moboLink;
	}

	public void setMoboServiceId(String moboServiceId) {
		this.moboServiceId = moboServiceId;
	}

	public void setModelSupportUser(ModelSupportUser modelSupportUser) {
		this.modelSupportUser = modelSupportUser;
	}

	public void setNameMessageData(HashMap<String, String> nameMessageData) {
		this.nameMessageData = nameMessageData;
	}

	public void setPause(boolean isPause) {
		this.isPause = isPause;
	}

	public void setPrivateKey(String privateKey) {
		this.privateKey = privateKey;
	}

	public void setRecentChatVisible(boolean isRecentChatVisible) {
		this.isRecentChatVisible = isRecentChatVisible;
	}

	public void setSettingGroupVisible(boolean isSettingGroupVisible) {
		this.isSettingGroupVisible = isSettingGroupVisible;
	}

	public void setSettingVisible(boolean isSettingVisible) {
		this.isSettingVisible = isSettingVisible;
	}

	public void setSfsKey(String sfsKey) {
		this.sfsKey = sfsKey;
	}

	public void setSmartfoxIp(String smartfoxIp) {
		this.smartfoxIp = smartfoxIp;
	}

	public void setSmartfoxPort(String smartfoxPort) {
		this.smartfoxPort = smartfoxPort;
	}

	/**
	 * Writes go straight to PreferenceStore, and getCurrentChatUserId reads back the same key.
	 */
	public void updateCurrentChatUserId(String id) {
		PreferenceStore.getInstance().saveString(CURRENT_CHAT_USER_ID, id);
	}

	public void updateNumberOfChat(String number) {
		PreferenceStore.getInstance().saveString(NUMBER_OF_CHAT, number);
	}

	public void updateNumberOfGMChat(String number) {
		PreferenceStore.getInstance().saveString(NUMBER_OF_GM_CHAT, number);
	}

	/**
	 * Persists the session id so getSessionId returns it even after the singleton is recreated.
	 */
	public void updateSessionId(String id) {
		PreferenceStore.getInstance().saveString(SESSION_ID, id);
	}

	public void updateUploadContact(String id) {
		PreferenceStore.getInstance().saveString(UPLOAD_CONTACT, id);
	}
}
