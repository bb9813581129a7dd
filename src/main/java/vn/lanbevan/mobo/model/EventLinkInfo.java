package vn.lanbevan.mobo.model;

import com.google.gson.annotations.SerializedName;

/** The event page link returned by ApiClient.getLink. */
public class EventLinkInfo {
    @SerializedName("link")
    private String link;

    public String getLink() {
        return link;
    }
}
