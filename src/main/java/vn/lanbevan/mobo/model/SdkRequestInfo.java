package vn.lanbevan.mobo.model;

import com.google.gson.annotations.SerializedName;

public class SdkRequestInfo {

    @SerializedName("mobo_id")
    private String moboId;

    @SerializedName("channel")
    private String channel;

    /**
     * Primitive long, so it is 0 until setTime runs. Unlike the String fields it is never null
     * when serialised. Its unit is whatever the caller passes.
     */
    @SerializedName("dtime")
    private long time;

    @SerializedName("lang")
    private String language;

    @SerializedName("device_id")
    private String deviceId;

    @SerializedName("user_agent")
    private String userAgent;

    @SerializedName("version")
    private String version;

    @SerializedName("package_name")
    private String packageName;

    @SerializedName("secret_key")
    private String secretKey;

    @SerializedName("access_token")
    private String accessToken;

    /**
     * The JSON key is app, while the field and accessors use appName.
     */
    @SerializedName("app")
    private String appName;

    @SerializedName("platform")
    private String platform;

    @SerializedName("phone")
    private String phone;

    @SerializedName("ip_user")
    private String ipUser;

    @SerializedName("facebook_id")
    private String facebookId;

    @SerializedName("telco")
    private String telco;

    @SerializedName("location")
    private String location;

    /**
     * Lazy shared instance. setInstance can swap it for another object, and getInstance then
     * returns that one.
     */
    private static SdkRequestInfo instance = null;

    /**
     * The private constructor limits direct creation to getInstance. Gson can still build
     * instances by reflection.
     */
    private SdkRequestInfo() {

    }

    /**
     * 
     * @return SdkRequestInfo
     */
    public static SdkRequestInfo getInstance() {
        if (instance == null) {
            instance = new SdkRequestInfo();
        }
        return instance;
    }

    /**
     * @param instance
     *            the instance to set
     */
    public static void setInstance(SdkRequestInfo instance) {
        // Passing null makes the next getInstance build a fresh, empty object.
        SdkRequestInfo.instance = instance;
    }

    /**
     * @return the phone
     */
    public String getPhone() {
        return phone;
    }

    public String getIpUser() {
        return ipUser;
    }

    /**
     * @return the facebookId
     */
    public String getFacebookId() {
        return facebookId;
    }

    /**
     * @return the moboId
     */
    public String getMoboId() {
        return moboId;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * @return the accessToken
     */
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * @return the channel
     */
    public String getChannel() {
        return channel;
    }

    /**
     * @return the deviceId
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * @return the language
     */
    public String getLanguage() {
        return language;
    }

    /**
     * @return the location
     */
    public String getLocation() {
        return location;
    }

    /**
     * @return the packageName
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * @return the platform
     */
    public String getPlatform() {
        return platform;
    }

    /**
     * @return the secretKey
     */
    public String getSecretKey() {
        return secretKey;
    }

    /**
     * @return the telco
     */
    public String getTelco() {
        return telco;
    }

    /**
     * @return the time
     */
    public long getTime() {
        return time;
    }

    /**
     * @return the userAgent
     */
    public String getUserAgent() {
        return userAgent;
    }

    /**
     * @return the version
     */
    public String getVersion() {
        return version;
    }

    /**
     * @param packageName
     *            the packageName to set
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * @param channel
     *            the channel to set
     */
    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * @param phone
     *            the phone to set
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setIpUser(String ipUser) {
        this.ipUser = ipUser;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * @param secretKey
     *            the secretKey to set
     */
    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    /**
     * @param facebookId
     *            the facebookId to set
     */
    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    /**
     * @param moboId
     *            the moboId to set
     */
    public void setMoboId(String moboId) {
        this.moboId = moboId;
    }

    /**
     * @param telco
     *            the telco to set
     */
    public void setTelco(String telco) {
        this.telco = telco;
    }

    /**
     * @return the appName
     */
    public String getAppName() {
        return appName;
    }

    /**
     * @param accessToken
     *            the accessToken to set
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * @param appName
     *            the appName to set
     */
    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * @param deviceId
     *            the deviceId to set
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * @param language
     *            the language to set
     */
    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * @param location
     *            the location to set
     */
    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * @param userAgent
     *            the userAgent to set
     */
    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    /**
     * @param version
     *            the version to set
     */
    public void setVersion(String version) {
        this.version = version;
    }
}
