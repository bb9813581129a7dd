/*
 * Holds one chat message row: sender id, name and avatar, the groupId it belongs to, the message
 * text and time, plus cid, activityType and an isLast marker, set through the constructor or
 * setters. isChecked stands apart from the row data: the all-fields constructor leaves it false
 * and toString omits it, so only setChecked changes it. Equality is identity-based, as Object's
 * equals is kept.
 */
package vn.lanbevan.mobo.sdk.chat.db.model;

@SuppressWarnings({"unused", "WeakerAccess"})
public class DBModelMoboMessage {
    private long id;
    private String userId;
    private String fullname;
    private String avatar;
    private String groupId;
    private String message;
    // time is a plain String; no parsing or ordering is done here.
    private String time;
    private String cid;
    private String activityType;
    // isLast is an int rather than a boolean, and any value is stored unchanged.
    private int isLast;
    private boolean isChecked;

    public DBModelMoboMessage() {
    }

    // Ten arguments in field order, eight of them Strings, so swapped String arguments compile
    // silently; isChecked is not a parameter and keeps its default of false.
    public DBModelMoboMessage(long id, String userId, String fullname, String avatar, String groupId, String message, String time, String cid, String activityType, int isLast) {
        this.id = id;
        this.userId = userId;
        this.fullname = fullname;
        this.avatar = avatar;
        this.groupId = groupId;
        this.message = message;
        this.time = time;
        this.cid = cid;
        this.activityType = activityType;
        this.isLast = isLast;
    }

    public String getActivityType() {
        return activityType;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getIsLast() {
        return isLast;
    }

    public void setIsLast(int isLast) {
        this.isLast = isLast;
    }

    public boolean isChecked() {
        return isChecked;
    }

    // The boolean property is exposed as isChecked/setChecked, the JavaBean naming for a property
    // called checked.
    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        // The userId field is labelled userID in this text, and isChecked is left out.
        return "DBModelMoboMessage{" +
                "id=" + id +
                ", userID='" + userId + '\'' +
                ", fullname='" + fullname + '\'' +
                ", avatar='" + avatar + '\'' +
                ", groupId='" + groupId + '\'' +
                ", message='" + message + '\'' +
                ", time='" + time + '\'' +
                ", cid='" + cid + '\'' +
                ", activityType='" + activityType + '\'' +
                ", isLast=" + isLast +
                '}';
    }
}
