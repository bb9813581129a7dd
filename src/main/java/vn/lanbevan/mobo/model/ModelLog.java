package vn.lanbevan.mobo.model;

import com.google.gson.annotations.SerializedName;

/** Remote log switches: status 1 turns logging on, upload 1 asks for the log file. */
public class ModelLog {
    @SerializedName("status")
    private Integer status;
    @SerializedName("upload")
    private Integer upload;

    public Integer getStatus() {
        return status;
    }

    public Integer getUpload() {
        return upload;
    }
}
