package vn.lanbevan.mobo.model;

import com.google.gson.annotations.SerializedName;

/** The picture data of a Facebook profile (Graph API picture?redirect=false). */
public class AvatarInfo {
    @SerializedName("url")
    private String url;

    public String getUrl() {
        return url;
    }
}
