/*
 * Gson-mapped holder with the same five JSON keys as AuthorizeDevice (mobo_id, access_token,
 * fullname, phone, is_active); only the name field and its accessors are spelled fullname here
 * instead of fullName. The accessors just read and write fields, and toString prints all five.
 */
package vn.lanbevan.mobo.model;

import com.google.gson.annotations.SerializedName;

public class AuthorizeFacebook {
    @SerializedName("mobo_id")
    private String moboId;

    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("fullname")
    private String fullname;

    /**
     * Kept as the raw string received; no normalisation happens in this class.
     */
    @SerializedName("phone")
    private String phone;

    /**
     * Primitive boolean, so when the key is absent from the JSON the value stays false.
     */
    @SerializedName("is_active")
    private boolean active;

    /**
     * 
     * @return String
     */
    public String getMoboId() {
        return moboId;
    }

    /**
     * 
     * @param active
     *            active
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * 
     * @return String
     */
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * 
     * @return String
     */
    public String getFullname() {
        return fullname;
    }

    /**
     * 
     * @return String
     */
    public String getPhone() {
        return phone;
    }

    /**
     * 
     * @param moboId
     *            moboId
     */
    public void setMoboId(String moboId) {
        this.moboId = moboId;
    }

    /**
     * 
     * @return boolean
     */
    public boolean isActive() {
        return active;
    }

    /**
     * 
     * @param accessToken
     *            accessToken
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * 
     * @param fullname
     *            fullname
     */
    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    /**
     * 
     * @param phone
     *            phone
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Uses the same field order as AuthorizeDevice.toString under the label
     * "ModelAuthorizeFacebook"; the access token appears in full.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ModelAuthorizeFacebook [moboId=");
        builder.append(moboId);
        builder.append(", accessToken=");
        builder.append(accessToken);
        builder.append(", fullname=");
        builder.append(fullname);
        builder.append(", phone=");
        builder.append(phone);
        builder.append(", isActive=");
        builder.append(active);
        builder.append("]");
        return builder.toString();
    }

}
