/*
 * Gson maps one account from the accounts API onto this record: an access token, a display name, a
 * mobo id, a service id, a login token and whether it is the current account. @SerializedName
 * binds each field to its snake_case JSON key, so the Java names are free to differ.
 */
package vn.lanbevan.mobo.switchaccount;

import com.google.gson.annotations.SerializedName;

public class AccountInfo {

    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("fullname")
    private String fullname;
    @SerializedName("mobo_id")
    private String moboId;
    @SerializedName("mobo_service_id")
    private String moboServiceId;
    @SerializedName("token_login")
    private String tokenLogin;
    /**
     * This is a boxed Boolean, so it stays null when the JSON omits the key; callers compare it
     * against Boolean.TRUE rather than unboxing it.
     */
    @SerializedName("is_current")
    private Boolean isCurrent;

    public String getMoboId() {
        return moboId;
    }

    public String getTokenLogin() {
        return tokenLogin;
    }

    /**
     * May return null, as well as true or false.
     */
    public Boolean isCurrent() {
        return isCurrent;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getFullname() {
        return fullname;
    }

    public String getMoboServiceId() {
        return moboServiceId;
    }

    public void setMoboId(String moboId) {
        this.moboId = moboId;
    }

    public void setTokenLogin(String tokenLogin) {
        this.tokenLogin = tokenLogin;
    }

    public void setCurrent(Boolean current) {
        isCurrent = current;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public void setMoboServiceId(String moboServiceId) {
        this.moboServiceId = moboServiceId;
    }
}
