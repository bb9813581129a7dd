/*
 * Gson-mapped holder of a mobo id, access token and full name read from "mobo_id", "access_token"
 * and "fullname", the same keys as AuthorizeAccount. It has plain accessors and a toString for
 * logging.
 */
package vn.lanbevan.mobo.model;

import com.google.gson.annotations.SerializedName;

public class ForgetPassword {
    @SerializedName("mobo_id")
    private String moboId;

    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("fullname")
    private String fullname;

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
    public String getFullname() {
        return fullname;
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
     * @param fullname
     *            fullname
     */
    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    /**
     * Unlike most toString methods in this package, it labels values with their JSON key names
     * (mobo_id, access_token) rather than field names, under "ModelForgetPass"; the token is
     * printed in full.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ModelForgetPass [mobo_id=");
        builder.append(moboId);
        builder.append(", access_token=");
        builder.append(accessToken);
        builder.append(", fullname=");
        builder.append(fullname);
        builder.append("]");
        return builder.toString();
    }

}
