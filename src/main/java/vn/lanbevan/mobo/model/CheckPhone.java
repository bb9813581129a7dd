/*
 * Gson-mapped result holding a mobo id and full name from the keys "mobo_id" and "fullname". It
 * carries no phone number itself, and its accessors only read and write the two fields.
 */
package vn.lanbevan.mobo.model;

import com.google.gson.annotations.SerializedName;

/**
 * 
 * Model check phone info
 * 
 */
public class CheckPhone {
    @SerializedName("mobo_id")
    private String moboId;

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
     * @param fullname
     *            fullname
     */
    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    /**
     * Prints under the label "ModelChekPhone", which is the text that appears in logs for this
     * class.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ModelChekPhone [moboId=");
        builder.append(moboId);
        builder.append(", fullname=");
        builder.append(fullname);
        builder.append("]");
        return builder.toString();
    }

}
