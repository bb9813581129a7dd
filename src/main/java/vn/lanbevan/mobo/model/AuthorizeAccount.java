/*
 * Gson-mapped holder of three response values read from the keys "access_token", "mobo_id" and
 * "fullname". The getters and setters only read and write the fields, and there is no toString.
 */
package vn.lanbevan.mobo.model;

import com.google.gson.annotations.SerializedName;

public class AuthorizeAccount {
    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("mobo_id")
    private String moboId;

    /**
     * The JSON key is all lower case, while the field and its accessors use fullName.
     */
    @SerializedName("fullname")
    private String fullName;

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
     * @return String
     */
    public String getFullName() {
        return fullName;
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

}
