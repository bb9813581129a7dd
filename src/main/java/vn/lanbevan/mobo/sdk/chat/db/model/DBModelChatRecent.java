/*
 * Holds one row of recent-chat data as a mutable bean, filled either by the no-argument
 * constructor plus setters or by the all-fields constructor, and read back through getters. No
 * field is validated, derived or kept in sync with another, so every consistency rule lives with
 * the caller. Equality is identity-based, since Object's equals is kept.
 */
package vn.lanbevan.mobo.sdk.chat.db.model;

@SuppressWarnings({"unused", "WeakerAccess"})
public class DBModelChatRecent {
    // Row identifier; no equality or hash logic here uses it.
    private long id;
    private String groupId;
    private String lastMessage;
    // lastMessageTime and lastMessageDate are free-form strings and lastTime is a separate long;
    // setting one never updates the others, so writers must change them together to keep a row
    // consistent.
    private String lastMessageTime;
    private String lastMessageDate;
    private long lastTime;
    private String readBy;
    // isRead and isAdmin are ints, not booleans; no range is enforced, so any int set here is
    // stored and returned unchanged.
    private int isRead;
    private String userId;
    private int isAdmin;

    public DBModelChatRecent() {
    }

    // The three consecutive String parameters lastMessage, lastMessageTime and lastMessageDate
    // compile in any order, so a swapped call is not caught; keep the argument order matched to
    // the parameters.
    public DBModelChatRecent(long id, String groupId, String lastMessage, String lastMessageTime, String lastMessageDate,
                             long lastTime, String readBy, int isRead, String userId,
                             int isAdmin) {
        this.id = id;
        this.groupId = groupId;
        this.lastMessage = lastMessage;
        this.lastMessageTime = lastMessageTime;
        this.lastMessageDate = lastMessageDate;
        this.lastTime = lastTime;
        this.readBy = readBy;
        this.isRead = isRead;
        this.userId = userId;
        this.isAdmin = isAdmin;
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

    public int getIsAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(int isAdmin) {
        this.isAdmin = isAdmin;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public String getLastMessageDate() {
        return lastMessageDate;
    }

    public void setLastMessageDate(String lastMessageDate) {
        this.lastMessageDate = lastMessageDate;
    }

    public String getLastMessageTime() {
        return lastMessageTime;
    }

    public void setLastMessageTime(String lastMessageTime) {
        this.lastMessageTime = lastMessageTime;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public String getReadBy() {
        return readBy;
    }

    public void setReadBy(String readBy) {
        this.readBy = readBy;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and a null one prints as the text null, while
        // numeric fields print bare.
        return "DBModelChatRecent{" +
                "id=" + id +
                ", groupId='" + groupId + '\'' +
                ", lastMessage='" + lastMessage + '\'' +
                ", lastMessageTime='" + lastMessageTime + '\'' +
                ", lastMessageDate='" + lastMessageDate + '\'' +
                ", lastTime=" + lastTime +
                ", readBy='" + readBy + '\'' +
                ", isRead=" + isRead +
                ", userId='" + userId + '\'' +
                ", isAdmin=" + isAdmin +
                '}';
    }
}
