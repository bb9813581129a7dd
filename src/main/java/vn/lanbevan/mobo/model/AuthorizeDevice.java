/*
 * Gson-mapped holder of a device authorisation response with five values: access token, phone,
 * mobo id, full name and an is_active flag. The accessors only read and write the fields, and
 * toString prints all five for logging.
 */
package vn.lanbevan.mobo.model;

import com.google.gson.annotations.SerializedName;

public class AuthorizeDevice {

    @SerializedName("access_token")
    private String accessToken;

    /**
     * Kept as the exact string received; this class applies no formatting, unlike
     * ModelMoboUserInfo.formatPhoneNumber.
     */
    @SerializedName("phone")
    private String phone;

    @SerializedName("mobo_id")
    private String moboId;

    @SerializedName("fullname")
    private String fullName;

    /**
     * A primitive, so it reads false when the object is built from JSON without this key, and
     * isActive then returns false.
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
     * @return String
     */
    public String getAccessToken() {
        return accessToken;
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
    public String getFullName() {
        return fullName;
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
     * @param accessToken
     *            accessToken
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * 
     * @param fullName
     *            fullName
     */
    public void setFullName(String fullName) {
        this.fullName = fullName;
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
     * Builds a one-line summary labelled "ModelAuthorizeDevice" rather than the class name, with
     * moboId first; the access token is printed in full, so the output carries it wherever it is
     * logged.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ModelAuthorizeDevice [moboId=");
        builder.append(moboId);
        builder.append(", acccessToken=");
        builder.append(accessToken);
        builder.append(", fullName=");
        builder.append(fullName);
        builder.append(", phone=");
        builder.append(phone);
        builder.append(", isActive=");
        builder.append(active);
        builder.append("]");
        return builder.toString();
    }

}
