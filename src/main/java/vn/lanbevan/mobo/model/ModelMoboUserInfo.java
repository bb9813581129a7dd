/*
 * Keeps the signed-in user's state in one process-wide object from getInstance: account fields,
 * Facebook fields and values such as media URL, Smartfox IP, a flash message and flags. Only five
 * values travel to and from Preference: user id, full name, phone number, access token and the
 * active flag. moveFromDBToModelMoboUserInfo reads them in, syncDB writes them out, and everything
 * else lives only in memory. Setters store values as given, and the clear methods reset fields to
 * "" and false without touching Preference.
 */
package vn.lanbevan.mobo.model;

import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.util.MoboUtil;
import vn.lanbevan.sdk.lib.Logger;
import vn.lanbevan.sdk.lib.Preference;

/**
 * 
 * Save user info
 * 
 */
public class ModelMoboUserInfo {

    private static final String TAG = "ModelMoboUserInfo";

    private static ModelMoboUserInfo instance;

    /**
     * Created per object with the SDK version; only formatPhoneNumber and
     * moveFromDBToModelMoboUserInfo use it, to report problems.
     */
    Logger logger = new Logger(MoboUtil.getSdkVersion());

    // Account info
    private String userId = "";
    /**
     * syncDB saves this field as it stands, so Preference holds the "+84" form if the number was
     * never read through getUserPhoneNo, and the local form afterwards.
     */
    private String userPhoneNo = "";
    private String userFullName = "";
    private String userPassword = "";
    private String userAccessToken = "";
    private String userAvatar = "";
    private String userDeviceToken = "";

    /**
     * Decides which name getSayHelloUser shows; syncDB saves it as "1" or "0".
     */
    private boolean userActive = false;

    // Facebook info
    private String userFbId = "";
    private String userFbFullName = "";
    private String userFbAvatar = "";
    private String userFbAccessToken = "";
    private boolean userFbLogin = false;

    // Mobo info
    private String userServiceId;
    private String moboFullName = "";
    private String moboMediaUrl = "";
    private String moboSmartfoxIp = "";

    /**
     * setFlash overwrites any message not yet read; only one message is held at a time.
     */
    private String flash = "";
    /**
     * Neither this nor map is saved by syncDB, reset by either clear method or printed by
     * toString.
     */
    private boolean multiFlag = false;
    private boolean map = false;

    /**
     * Has no initialiser, so getAppsflyer returns null until setAppsflyer runs; userServiceId
     * above also starts null, unlike the "" defaults.
     */
    private String appsflyer;

    // private constructor for the singleton
    private ModelMoboUserInfo() {

    }

    /**
     * Lazily creates the only instance; with the constructor private, every caller shares this
     * object, including moveFromDBToModelMoboUserInfo, which writes through getInstance() rather
     * than this.
     */
    public static ModelMoboUserInfo getInstance() {
        if (instance == null) {
            instance = new ModelMoboUserInfo();
        }
        return instance;
    }

    /**
     * Resets only the five Facebook fields; account fields and Preference are untouched.
     */
    public void clearUserFbInfo() {
        userFbId = "";
        userFbFullName = "";
        userFbAvatar = "";
        userFbAccessToken = "";
        userFbLogin = false;
    }

    /**
     * Resets all eight account fields in memory while the Facebook and Mobo fields and the
     * Preference entries stay. A later moveFromDBToModelMoboUserInfo therefore brings the saved
     * id, name, phone and token back, unless syncDB ran in between and saved the empty strings.
     */
    public void clearUserInfo() {
        userId = "";
        userPhoneNo = "";
        userFullName = "";
        userPassword = "";
        userAccessToken = "";
        userAvatar = "";
        userDeviceToken = "";
        userActive = false;
    }

    /**
     * Keeps userId, userPhoneNo and userFullName but drops token, avatar, device token, password
     * and the active flag; with userActive now false, getSayHelloUser switches from the full name
     * to userId.
     */
    public void clearUserInfo2() {
        userAccessToken = "";
        userAvatar = "";
        userDeviceToken = "";
        userPassword = "";
        userActive = false;
    }

    /**
     * Normalises the stored number in place and returns it: a leading "+" is dropped, then a
     * leading "84" becomes "0". Example: "+84912345678" becomes "0912345678". Null or "" is
     * logged and returned unchanged.
     */
    public String formatPhoneNumber() {
        if (userPhoneNo == null || "".equals(userPhoneNo)) {
            logger.e(TAG, "Userphone No is null");
        } else {
            if (userPhoneNo.startsWith("+")) {
                // The "+" is escaped because replaceFirst takes a regular expression, in which a
                // bare "+" is a quantifier.
                userPhoneNo = userPhoneNo.replaceFirst("\\+", "");
            }
            if (userPhoneNo.startsWith("84")) {
                // Only the first match is replaced, and the startsWith check makes it the prefix,
                // so "84984000000" becomes "0984000000".
                userPhoneNo = userPhoneNo.replaceFirst("84", "0");
            }
        }
        return userPhoneNo;
    }

    public String getAppsflyer() {
        return appsflyer;
    }

    /**
     * Returns the flash message once and clears it.
     */
    public String getFlash() {
        String result = flash;
        flash = "";
        return result;
    }

    public String getMoboFullName() {
        return moboFullName;
    }

    public String getMoboMediaURL() {
        return moboMediaUrl;
    }

    public String getMoboSmartfoxIp() {
        return moboSmartfoxIp;
    }

    /**
     * Active users are greeted by full name and others by userId; either falls back to userPhoneNo
     * when null or "". Example: active, fullName "" and phone "0912345678" returns "0912345678".
     * It reads the phone field directly rather than through formatPhoneNumber, so an unformatted
     * "+84912345678" can be returned.
     */
    public String getSayHelloUser() {
        if (userActive == true) {
            if (userFullName == null || "".equals(userFullName)) {
                return userPhoneNo;
            } else {
                return userFullName;
            }
        } else {
            if (userId == null || "".equals(userId)) {
                return userPhoneNo;
            } else {
                return userId;
            }
        }
    }

    public String getUserAccessToken() {
        return userAccessToken;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public String getUserDeviceToken() {
        return userDeviceToken;
    }

    public String getUserFbAccessToken() {
        return userFbAccessToken;
    }

    public String getUserFbAvatar() {
        return userFbAvatar;
    }

    public String getUserFbFullName() {
        return userFbFullName;
    }

    public String getUserFbId() {
        return userFbId;
    }

    public String getUserFullName() {
        return userFullName;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserPassword() {
        return userPassword;
    }

    /**
     * Not a plain getter. It goes through formatPhoneNumber, so the first read stores the number
     * in its local form.
     */
    public String getUserPhoneNo() {
        return formatPhoneNumber();
    }

    public String getUserServiceId() {
        return userServiceId;
    }

    public boolean isMap() {
        return map;
    }

    public boolean isMulti() {
        return multiFlag;
    }

    public boolean isUserActive() {
        return userActive;
    }

    public boolean isUserFbLogin() {
        return userFbLogin;
    }

    /**
     * Reloads the five persisted values through Preference, first passing the activity's
     * application context to Preference.getInstance; syncDB only uses the no-argument form. A
     * stored value overwrites memory only when it is non-empty, so an empty entry keeps what is
     * already set. Any exception is logged and ends the load, and the values read before it stay
     * in place.
     */
    public void moveFromDBToModelMoboUserInfo() {
        String data = "";
        try {
            Preference.getInstance(MoboSDK.getInstance().getActivity().getApplicationContext());
            data = Preference.getInstance().get("mobo_sdk_user_id");
            if (!(data == null || "".equals(data))) {
                ModelMoboUserInfo.getInstance().setUserId(data);
            }

            data = Preference.getInstance().get("mobo_sdk_fullname");
            if (!(data == null || "".equals(data))) {
                ModelMoboUserInfo.getInstance().setUserFullName(data);
            }

            data = Preference.getInstance().get("mobo_sdk_access_token");
            if (!(data == null || "".equals(data))) {
                ModelMoboUserInfo.getInstance().setUserAccessToken(data);
            }

            data = Preference.getInstance().get("mobo_sdk_phone_number");
            if (!(data == null || "".equals(data))) {
                ModelMoboUserInfo.getInstance().setUserPhoneNo(data);
            }

            data = Preference.getInstance().get("mobo_sdk_is_active");
            // Only "1" turns the flag on; "0" or a missing entry leaves the current value, so a
            // flag already true in memory is never turned off here.
            if (data != null && "1".equals(data)) {
                ModelMoboUserInfo.getInstance().setUserActive(true);
            }
        } catch (Exception e) {
            logger.e(TAG, "Get info from db error: " + e.getMessage());
        }
    }

    /**
     * 
     * @param appsflyer
     *            appsflyer
     */
    public void setAppsflyer(String appsflyer) {
        this.appsflyer = appsflyer;
    }

    /**
     * 
     * @param flash
     *            flash
     */
    public void setFlash(String flash) {
        this.flash = flash;
    }

    /**
     * 
     * @param map
     *            map
     */
    public void setMap(boolean map) {
        this.map = map;

    }

    /**
     * 
     * @param moboFullName
     *            moboFullName
     */
    public void setMoboFullName(String moboFullName) {
        this.moboFullName = moboFullName;

    }

    /**
     * 
     * @param moboLibraryUrl
     *            moboLibraryUrl
     */
    public void setMoboMediaURL(String moboLibraryUrl) {
        this.moboMediaUrl = moboLibraryUrl;

    }

    /**
     * 
     * @param moboSmartfoxIp
     *            moboSmartfoxIp
     */
    public void setMoboSmartfoxIp(String moboSmartfoxIp) {
        this.moboSmartfoxIp = moboSmartfoxIp;

    }

    /**
     * 
     * @param multi
     *            multi
     */
    public void setMultiFlag(boolean multi) {
        this.multiFlag = multi;

    }

    /**
     * 
     * @param userAccessToken
     *            userAccessToken
     */
    public void setUserAccessToken(String userAccessToken) {
        this.userAccessToken = userAccessToken;

    }

    /**
     * 
     * @param userActive
     *            userActive
     */
    public void setUserActive(boolean userActive) {
        this.userActive = userActive;

    }

    /**
     * 
     * @param userAvatar
     *            userAvatar
     */
    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;

    }

    /**
     * 
     * @param userDeviceToken
     *            userDeviceToken
     */
    public void setUserDeviceToken(String userDeviceToken) {
        this.userDeviceToken = userDeviceToken;

    }

    /**
     * 
     * @param userFbAccessToken
     *            userFbAccessToken
     */
    public void setUserFbAccessToken(String userFbAccessToken) {
        this.userFbAccessToken = userFbAccessToken;

    }

    /**
     * 
     * @param userFbAvatar
     *            userFbAvatar
     */
    public void setUserFbAvatar(String userFbAvatar) {
        this.userFbAvatar = userFbAvatar;

    }

    /**
     * 
     * @param userFbFullName
     *            userFbFullName
     */
    public void setUserFbFullName(String userFbFullName) {
        this.userFbFullName = userFbFullName;

    }

    /**
     * 
     * @param userFbId
     *            userFbId
     */
    public void setUserFbId(String userFbId) {
        this.userFbId = userFbId;

    }

    /**
     * 
     * @param userFbLogin
     *            userFbLogin
     */
    public void setUserFbLogin(boolean userFbLogin) {
        this.userFbLogin = userFbLogin;

    }

    /**
     * 
     * @param userFullName
     *            userFullName
     */
    public void setUserFullName(String userFullName) {
        this.userFullName = userFullName;

    }

    /**
     * 
     * @param userId
     *            userId
     */
    public void setUserId(String userId) {
        this.userId = userId;

    }

    /**
     * 
     * @param userPassword
     *            userPassword
     */
    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;

    }

    /**
     * 
     * @param userPhoneNo
     *            userPhoneNo
     */
    public void setUserPhoneNo(String userPhoneNo) {
        this.userPhoneNo = userPhoneNo;

    }

    /**
     * 
     * @param userServiceId
     *            userServiceId
     */
    public void setUserServiceId(String userServiceId) {
        this.userServiceId = userServiceId;
    }

    /**
     * Writes the five persisted fields as they stand, including "" after a clear, so the next
     * moveFromDBToModelMoboUserInfo skips them; the active flag goes as "1" or "0", and only "1"
     * is acted on when read back.
     */
    public void syncDB() {
        Preference.getInstance().save("mobo_sdk_user_id", userId);
        Preference.getInstance().save("mobo_sdk_fullname", userFullName);
        Preference.getInstance().save("mobo_sdk_phone_number", userPhoneNo);
        Preference.getInstance().save("mobo_sdk_access_token", userAccessToken);
        Preference.getInstance().save("mobo_sdk_is_active", (userActive) ? "1" : "0");
    }

    /**
     * Lists the account, Facebook and Mobo fields, including userPassword and the access tokens in
     * full; multiFlag, map and appsflyer are not printed.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ModelMoboUserInfo [userId=");
        builder.append(userId);
        builder.append(", userServiceId=");
        builder.append(userServiceId);
        builder.append(", userPhoneNo=");
        builder.append(userPhoneNo);
        builder.append(", userFullName=");
        builder.append(userFullName);
        builder.append(", userPassword=");
        builder.append(userPassword);
        builder.append(", userAccessToken=");
        builder.append(userAccessToken);
        builder.append(", userAvatar=");
        builder.append(userAvatar);
        builder.append(", userDeviceToken=");
        builder.append(userDeviceToken);
        builder.append(", isUserActive=");
        builder.append(userActive);
        builder.append(", userFbId=");
        builder.append(userFbId);
        builder.append(", userFbFullName=");
        builder.append(userFbFullName);
        builder.append(", userFbAvatar=");
        builder.append(userFbAvatar);
        builder.append(", userFbAccessToken=");
        builder.append(userFbAccessToken);
        builder.append(", isUserFbLogin=");
        builder.append(userFbLogin);
        builder.append(", moboFullName=");
        builder.append(moboFullName);
        builder.append(", moboMediaURL=");
        builder.append(moboMediaUrl);
        builder.append(", moboSmartfoxIp=");
        builder.append(moboSmartfoxIp);
        builder.append(", flash=");
        builder.append(flash);
        builder.append("]");
        return builder.toString();
    }
}
