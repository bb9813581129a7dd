/*
 * Gson-mapped holder of the access token, mobo id and full name from the keys "access_token",
 * "mobo_id" and "fullname", the same three keys as AuthorizeAccount. It has plain accessors and a
 * toString for logging.
 */
package vn.lanbevan.mobo.model;

import com.google.gson.annotations.SerializedName;

public class AuthorizeWithToken {
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("mobo_id")
    private String moboId;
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

    /**
     * The label "ModelAuthorize" is shared with AuthorizeTemporaryId; this output adds the token
     * and full name after moboId, and the token is printed in full.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ModelAuthorize [moboId=");
        builder.append(moboId);
        builder.append(", acccessToken=");
        builder.append(accessToken);
        builder.append(", fullName=");
        builder.append(fullName);
        builder.append("]");
        return builder.toString();
    }

}
