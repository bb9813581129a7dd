package vn.lanbevan.mobo.model;

import com.google.gson.annotations.SerializedName;

/**
 * A GameApi reply: code ("1" ok), data as the raw (encoded) string, and whether this page of a
 * list is the last one.
 */
public class ServerResponse {
    @SerializedName("code")
    private String code;
    @SerializedName("data")
    private String data;
    @SerializedName("last_page")
    private boolean lastPage;

    public String getCode() {
        return code;
    }

    public String getData() {
        return data;
    }

    public boolean isLastPage() {
        return lastPage;
    }
}
