/*
 * Gson-mapped pair of strings read from the keys "temporary" and "mobo_id", with plain accessors
 * and a toString for logging.
 */
package vn.lanbevan.mobo.model;

import com.google.gson.annotations.SerializedName;

public class AuthorizeTemporaryId {
    @SerializedName("temporary")
    private String temporary;

    @SerializedName("mobo_id")
    private String moboId;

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
    public String getTemporary() {
        return temporary;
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
     * @param temporary
     *            temporary
     */
    public void setTemporary(String temporary) {
        this.temporary = temporary;
    }

    /**
     * Prints under the label "ModelAuthorize", the same label AuthorizeWithToken uses, so log
     * lines from the two classes can be told apart only by their fields.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ModelAuthorize [moboId=");
        builder.append(moboId);
        builder.append(", temporary=");
        builder.append(temporary);
        builder.append("]");
        return builder.toString();
    }
}
