/*
 * Receives SmartFoxServer client events, turns chat, group, friend and system updates into
 * database writes through DatabaseService, and refreshes whichever chat screen ModelMoboChat
 * reports as visible. onMessage is the entry point. The "login", "connectionLost" and "loginError"
 * events drive the connection status and a doubling reconnect delay, while each
 * "extensionResponse" is dispatched on its cmd string to a process method. Incoming and synced
 * chat content is decrypted with the session key obtained at login, then routed to support,
 * one-to-one or group handling. When the sender's stored profile is missing or belongs to another
 * session, it is fetched from GameApi first. syncedMessages links a message seen in
 * processSyncChat to the later call that builds its stored record, so that record gets 0 instead
 * of 1 in the same constructor slot.
 */
package vn.lanbevan.mobo.sdk.chat.service;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import sfs2x.client.core.BaseEvent;

import vn.lanbevan.mobo.model.ModelMoboUserInfo;
import vn.lanbevan.mobo.model.ServerResponse;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.sdk.chat.db.DatabaseService;
import vn.lanbevan.mobo.sdk.chat.db.model.DBModelChatMessage;
import vn.lanbevan.mobo.sdk.chat.db.model.DBModelChatRecent;
import vn.lanbevan.mobo.sdk.chat.db.model.DBModelFriend;
import vn.lanbevan.mobo.sdk.chat.db.model.DBModelGroupMember;
import vn.lanbevan.mobo.sdk.chat.db.model.DBModelMoboAdmin;
import vn.lanbevan.mobo.sdk.chat.db.model.DBModelMoboMessage;
import vn.lanbevan.mobo.sdk.chat.model.ModelChatContent;
import vn.lanbevan.mobo.sdk.chat.model.ModelChatMessage;
import vn.lanbevan.mobo.sdk.chat.model.ModelChatMessageFroMeButton;
import vn.lanbevan.mobo.sdk.chat.model.ModelFriend;
import vn.lanbevan.mobo.sdk.chat.model.ModelMoboChat;
import vn.lanbevan.mobo.sdk.chat.model.ModelMoboMessage;
import vn.lanbevan.mobo.sdk.chat.model.ModelSystemConversation;
import vn.lanbevan.mobo.sdk.chat.utils.ChatUtils;
import vn.lanbevan.mobo.sdk.chat.view.LayerMenuChatAdminMobo;
import vn.lanbevan.mobo.sdk.chat.view.LayerMenuChatAssistantMobo;
import vn.lanbevan.mobo.sdk.chat.view.LayerMenuChatComposeChat;
import vn.lanbevan.mobo.sdk.chat.view.LayerMenuChatComposeMessage;
import vn.lanbevan.mobo.sdk.chat.view.LayerMenuChatLocationAndContactlistFriend;
import vn.lanbevan.mobo.sdk.chat.view.LayerMenuChatSetting;
import vn.lanbevan.mobo.sdk.chat.view.LayerMenuChatSettingAddFriend;
import vn.lanbevan.mobo.sdk.chat.view.LayerMenuChatSettingGroup;
import vn.lanbevan.mobo.util.GameApi;
import vn.lanbevan.mobo.util.MoboUtil;
import vn.lanbevan.mobo.view.LayerGameList;
import vn.lanbevan.mobo.view.chatmenu.GameListChatView;
import vn.lanbevan.sdk.lib.ResultListener;
import vn.lanbevan.sdk.lib.SecurityUtils;
import vn.lanbevan.mobo.sdk.chat.utils.ChatConstant;

/**
 * One listener instance receives every event the SmartFox service forwards. The instance holds
 * only the connect-result callback and the sync marker set. Login state and the reconnect delay
 * are static, so they are shared by all instances.
 */
public class SmartfoxMessageHandler implements IMessageListener {

    private static final String TAG = "SmartfoxMessageHandler";

    /**
     * Unread-count value put into notification payloads by updateNotifyMessage when the computed
     * count is zero, or when it could not be read as a number.
     */
    private static String NON_UNREAD_MESSAGE = "0";
    /**
     * Milliseconds retryConnect sleeps before the next connection attempt. 0 means no failed
     * attempt since the last successful login; the "login" event resets it to 0. It is static, so
     * the backoff carries across handler instances.
     */
    private static long reconnectDelay = 0;
    /**
     * May be null. onConnectOK and onConnectionFail check for null before reporting, so a handler
     * built without a listener simply skips those reports.
     */
    private ResultListener<String> onConnectResult;
    /**
     * Membership is by object identity, not equals(), so only the exact ModelChatMessage instance
     * added in processSyncChat is recognised later. A separately parsed message with identical
     * content from processChat never matches. The synchronized wrapper puts the add and remove
     * calls from event handling and from asynchronous ResultListener callbacks behind one lock.
     */
    private final Set<ModelChatMessage> syncedMessages = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<ModelChatMessage, Boolean>()));

    /**
     * Public static flag. It is set true on a "login" event and false on "connectionLost" or
     * "loginError", so other classes can read the current login state without holding a handler
     * instance.
     */
    public static boolean isLogin = false;

    /**
     * The listener receives "OK" from onConnectOK and "Fail" from onConnectionFail. Login success
     * arrives separately as a "login" event in onMessage.
     */
    public SmartfoxMessageHandler(ResultListener<String> onConnectResult) {
        this.onConnectResult = onConnectResult;
    }

    /**
     * Makes sure a stored profile exists for the sender of a one-to-one message, then hands the
     * message to chatSingle. A stored record is reused only when its sessionId equals the current
     * session. Otherwise the profile is downloaded, marked online and saved. chatSingle is called
     * on each outcome of the lookup callback (success, parse failure or onFail), so a failed
     * lookup does not drop the message. Only an exception before the request, such as a
     * non-numeric sender id in new Long, ends in the outer catch with nothing stored.
     */
    private void implementSingleChat(final ModelChatMessage mcm, final int isGroup) {
        try {
            DBModelFriend friendById = DatabaseService.getFriendById(new Long(mcm.getFrom()));
            // A record saved under an earlier session counts as stale. Example: a record saved
            // with session "a" while the current session is "b" triggers a fresh getGeneralInfo
            // call, just as a missing record does.
            if (friendById == null || !ModelMoboChat.getInstance().getSessionId().equals(friendById.getSessionId())) {
                GameApi.getInstance().getGeneralInfo(mcm.getFrom(), new ResultListener<String>() {
                    @Override
                    public void onFail(String errorMessage) {
                        Log.e(TAG, "getGeneralInfo Error: " + errorMessage);
                        chatSingle(mcm, isGroup);
                    }

                    @Override
                    public void onSuccess(String responseMessage) {
                        try {
                            // GameApi responses are Message JSON whose data field holds text
                            // encrypted with the user's private key. Chat content from SmartFox,
                            // in contrast, is decrypted with the per-login sfsKey.
                            vn.lanbevan.sdk.lib.Message message = vn.lanbevan.sdk.lib.Message.GSON.fromJson(responseMessage, vn.lanbevan.sdk.lib.Message.class);
                            String encryptedMessage = message.getData().toString();
                            String decryptedMessage = SecurityUtils.decryptRC4(ModelMoboChat.getInstance().getPrivateKey(), encryptedMessage);
                            ModelFriend friend = vn.lanbevan.sdk.lib.Message.GSON.fromJson(decryptedMessage, ModelFriend.class);
                            if (friend != null) {
                                // set online for the user
                                friend.setOnline(1);
                                // The friend is stored under the sender's numeric id together with
                                // the current sessionId. The next message from the same sender in
                                // this session therefore takes the cached branch and needs no
                                // network call.
                                DBModelFriend dbFriend = new DBModelFriend(new Long(mcm.getFrom()), vn.lanbevan.sdk.lib.Message.GSON.toJson(friend), ModelMoboChat.getInstance().getSessionId());
                                DatabaseService.addOrUpdateFriend(dbFriend);
                            }
                            chatSingle(mcm, isGroup);
                        } catch (Exception e) {
                            Log.e(TAG, "getGeneralInfo Error: " + e.getMessage());
                            chatSingle(mcm, isGroup);
                        }
                    }
                });
            } else {
                chatSingle(mcm, isGroup);
            }
        } catch (Exception e) {
            Log.e(TAG, "implementSingleChat Error: " + e.getMessage());
        }
    }

    /**
     * Group counterpart of implementSingleChat. Group messages also need a display name for the
     * preview and the name header. There are three paths. A missing or stale record triggers a
     * fetch. A cached record with a usable name goes straight to chatGroup. A cached record whose
     * name and fullName are both null or empty is fetched again. Each failure path falls back to
     * chatGroupFromUnknownSender. Unlike the single-chat path, the fetched friend is not marked
     * online.
     */
    private void implementGroupChat(final ModelChatMessage mcm, final int isGroup) {
        DBModelFriend friendById = DatabaseService.getFriendById(new Long(mcm.getFrom()));
        if (friendById == null || !ModelMoboChat.getInstance().getSessionId().equals(friendById.getSessionId())) {
            try {
                GameApi.getInstance().getGeneralInfo(mcm.getFrom(), new ResultListener<String>() {
                    @Override
                    public void onFail(String errorMessage) {
                        Log.e(TAG, "getGeneralInfo Error: " + errorMessage);
                        chatGroupFromUnknownSender(mcm, isGroup);
                    }

                    @Override
                    public void onSuccess(String responseMessage) {
                        try {
                            vn.lanbevan.sdk.lib.Message message = vn.lanbevan.sdk.lib.Message.GSON.fromJson(responseMessage, vn.lanbevan.sdk.lib.Message.class);
                            String encryptedMessage = message.getData().toString();
                            String decryptedMessage = SecurityUtils.decryptRC4(ModelMoboChat.getInstance().getPrivateKey(), encryptedMessage);
                            ModelFriend friend = vn.lanbevan.sdk.lib.Message.GSON.fromJson(decryptedMessage, ModelFriend.class);
                            if (friend != null) {
                                DBModelFriend dbFriend = new DBModelFriend(new Long(mcm.getFrom()), vn.lanbevan.sdk.lib.Message.GSON.toJson(friend), ModelMoboChat.getInstance().getSessionId());
                                DatabaseService.addOrUpdateFriend(dbFriend);
                                chatGroup(mcm, isGroup, friend);
                            } else {
                                chatGroupFromUnknownSender(mcm, isGroup);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "getGeneralInfo Error: " + e.getMessage());
                            chatGroupFromUnknownSender(mcm, isGroup);
                        }
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "implementGroupChat Error: " + e.getMessage());
            }
        } else {
            // The cached JSON is parsed only on this branch, where friendById is known to be
            // non-null and from the current session. A non-empty name wins. Otherwise fullName is
            // used, even if it is null or empty.
            ModelFriend friend = vn.lanbevan.sdk.lib.Message.GSON.fromJson(friendById.getFriend(), ModelFriend.class);
            String name = null;
            if (friend.getName() != null && !friend.getName().isEmpty()) {
                name = friend.getName();
            } else {
                name = friend.getFullName();
            }
            // Example: name "" and fullName null leave name null, so the profile is requested
            // again. A record that never gets a name from the server costs one request per group
            // message from that sender.
            if (name == null || name.isEmpty()) {
                try {
                    GameApi.getInstance().getGeneralInfo(mcm.getFrom(), new ResultListener<String>() {
                        @Override
                        public void onFail(String errorMessage) {
                            Log.e(TAG, "getGeneralInfo Error: " + errorMessage);
                            chatGroupFromUnknownSender(mcm, isGroup);
                        }

                        @Override
                        public void onSuccess(String responseMessage) {
                            try {
                                vn.lanbevan.sdk.lib.Message message = vn.lanbevan.sdk.lib.Message.GSON.fromJson(responseMessage, vn.lanbevan.sdk.lib.Message.class);
                                String encryptedMessage = message.getData().toString();
                                String decryptedMessage = SecurityUtils.decryptRC4(ModelMoboChat.getInstance().getPrivateKey(), encryptedMessage);
                                ModelFriend friend = vn.lanbevan.sdk.lib.Message.GSON.fromJson(decryptedMessage, ModelFriend.class);
                                if (friend != null) {
                                    DBModelFriend dbFriend = new DBModelFriend(new Long(mcm.getFrom()), vn.lanbevan.sdk.lib.Message.GSON.toJson(friend), ModelMoboChat.getInstance().getSessionId());
                                    DatabaseService.addOrUpdateFriend(dbFriend);
                                    chatGroup(mcm, isGroup, friend);
                                } else {
                                    chatGroupFromUnknownSender(mcm, isGroup);
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "getGeneralInfo Error: " + e.getMessage());
                                chatGroupFromUnknownSender(mcm, isGroup);
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "implementGroupChat Error: " + e.getMessage());
                }
            } else {
                chatGroup(mcm, isGroup, friend);
            }

        }
    }

    /**
     * Handles messages in the support room, whose id comes from ChatUtils.genGroupId of the own
     * user id and the support user's id. It builds a DBModelChatMessage, increments the GM chat
     * counter kept in ModelMoboChat, and then either shows the message on the open chat screen for
     * that room or updates the GM support count on LayerGameList. If none of the checked screens
     * is visible, only the counter changes.
     */
    private void implementSupportChat(ModelChatMessage mcm, int isGroup) {
        try {
             int iGMChat;
            DBModelChatMessage chatMessage;
            long time = System.currentTimeMillis();
            // syncedMessages.remove both tests and clears the sync marker in one call. It returns
            // true only for the instance added in processSyncChat, giving 0 in that constructor
            // slot, and 1 for messages arriving through processChat.
            chatMessage = new DBModelChatMessage(time, mcm.getContent().getMessage(), mcm.getFrom(), mcm.getContent().getRoomId(), ChatUtils.timeConvert(time),
                    ChatUtils.dateConvert(time), isGroup, mcm.getContent().getChatId(), syncedMessages.remove(mcm) ? 0 : 1, 1);
            // getNumberOfGMChat is stored as text. Example: "3" becomes 4 and is written back as
            // "4". A null or non-numeric value makes parseInt throw, which the catch logs, and
            // nothing is shown or counted.
            iGMChat = Integer.parseInt(ModelMoboChat.getInstance().getNumberOfGMChat()) + 1;

            // A message whose text equals this exact marker gets type 7 through setType, replacing
            // the value given to the constructor.
            if ("<server_notify>issue done".equals(mcm.getContent().getMessage())) {
                chatMessage.setType(7);
            }

            // Set number of GM chats
            ModelMoboChat.getInstance().updateNumberOfGMChat(String.valueOf(iGMChat));
            // The open chat screen is updated only when its static strGroupID is this room. When
            // the chat screen is not visible, the GM badge is set if either the recent-chat view
            // or the chat main view is visible.
            if (ModelMoboChat.getInstance().isChatVisible()) {
                if (mcm.getContent().getRoomId().equals(LayerMenuChatComposeChat.strGroupID)) {
                    LayerMenuChatComposeChat.updateChatReceiver(chatMessage);
                }
            } else {
                if (ModelMoboChat.getInstance().isRecentChatVisible()) {
                    LayerGameList.setGmSupportCount(iGMChat);

                } else if (ModelMoboChat.getInstance().isChatMainVisible()) {
                    LayerGameList.setGmSupportCount(iGMChat);
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "implementSupportChat Error: " + e.getMessage());
        }
    }

    /**
     * Reacts to the server's answer to a group creation request. Results 0, -1, -2 and -3 are
     * failures, reported to the compose screen only when the friend list is visible. 1 stores a
     * recent entry and member list for the new conversation and then opens it. 2 stores the same
     * records, fills the static fields of LayerMenuChatComposeChat and passes blockUserIds to the
     * compose screen without navigating. Any other result is ignored.
     */
    private void processCreateGroup(SFSObject params) {
        int result = params.getInt("result");
        if (result == 0) {
            Log.e(TAG, "Create group chat fail because of server's error");
            if (ModelMoboChat.getInstance().isListFriendVisible()) {
                LayerMenuChatComposeMessage.updateCreateGroupFail(1, null);
            }
        } else if (result == -1) {
            Log.e(TAG, "Create group chat fail because list id is empty");
            if (ModelMoboChat.getInstance().isListFriendVisible()) {
                LayerMenuChatComposeMessage.updateCreateGroupFail(-1, null);
            }
        } else if (result == -2) {
            Log.e(TAG, "Create group chat fail because user doesn't exist");
            if (ModelMoboChat.getInstance().isListFriendVisible()) {
                LayerMenuChatComposeMessage.updateCreateGroupFail(-2, null);
            }
        } else if (result == -3) {
            Log.e(TAG, "Create group chat fail because of self-creating group");
            if (ModelMoboChat.getInstance().isListFriendVisible()) {
                LayerMenuChatComposeMessage.updateCreateGroupFail(-3, null);
            }
        } else if (result == 1) {
            String groupId = params.getUtfString("groupId");
            String name = params.getUtfString("name");
            String avatar = params.getUtfString("avatar");
            int is_group = params.getInt("is_group");
            params.getUtfString("request_id");

            long time = System.currentTimeMillis();
            try {
                // The support conversation is excluded from the stored records, so creating it
                // does not add a second recent entry or member list for the support room.
                String supportGroupId = ChatUtils.genGroupId(ModelMoboUserInfo.getInstance().getUserId(), ModelMoboChat.getInstance().getModelSupportUser().getUserId());
                if (!groupId.equals(supportGroupId)) {
                    String title = MoboSDK.getInstance().getActivity().getResources().getString(R.string.menu_chat_no_message_title);
                    // The localized "no message" title serves as the initial last message.
                    // LayerMenuChatComposeMessage.strUserID is taken from the compose screen's
                    // static state at the time the response arrives.
                    DBModelChatRecent cr = new DBModelChatRecent(time, groupId, title, ChatUtils.timeConvert(time),
                            ChatUtils.dateConvert(time), time, "", 0, LayerMenuChatComposeMessage.strUserID, 0);
                    DatabaseService.addOrUpdateChatRecent(cr);

                    String sessionId = ModelMoboChat.getInstance().getSessionId();
                    // The member list is the compose screen's temporary selection, serialized with
                    // the shared Gson instance. This relies on the compose screen still holding
                    // the selection made when the group was requested.
                    DBModelGroupMember dbGroupMember = new DBModelGroupMember(time, groupId, name,
                            avatar, vn.lanbevan.sdk.lib.Message.GSON.toJson(LayerMenuChatComposeMessage.getTempList()), is_group, sessionId, 0);
                    DatabaseService.addOrUpdateGroupMember(dbGroupMember);
                }
                // Navigation happens for every result-1 response, including one for the support
                // room, which skips the database writes.
                LayerMenuChatComposeMessage.goToChatScreen(name, groupId, avatar, is_group);
            } catch (Exception e) {
                Log.e(TAG, "processCreateGroup Error: " + e.getMessage());
            }

        } else if (result == 2) {
            String groupId = params.getUtfString("groupId");
            String name = params.getUtfString("name");
            String avatar = params.getUtfString("avatar");
            int is_group = params.getInt("is_group");
            params.getUtfString("request_id");
            String blockUserIds = params.getUtfString("blockUserIds");
            long time = System.currentTimeMillis();
            try {
                String supportGroupId = ChatUtils.genGroupId(ModelMoboUserInfo.getInstance().getUserId(), ModelMoboChat.getInstance().getModelSupportUser().getUserId());
                if (!groupId.equals(supportGroupId)) {
                    String title = MoboSDK.getInstance().getActivity().getResources().getString(R.string.menu_chat_no_message_title);
                    DBModelChatRecent cr = new DBModelChatRecent(time, groupId, title, ChatUtils.timeConvert(time),
                            ChatUtils.dateConvert(time), time, "", 0, LayerMenuChatComposeMessage.strUserID, 0);
                    DatabaseService.addOrUpdateChatRecent(cr);

                    String sessionId = ModelMoboChat.getInstance().getSessionId();
                    DBModelGroupMember dbGroupMember = new DBModelGroupMember(time, groupId, name,
                            avatar, vn.lanbevan.sdk.lib.Message.GSON.toJson(LayerMenuChatComposeMessage.getTempList()), is_group, sessionId, 0);
                    DatabaseService.addOrUpdateGroupMember(dbGroupMember);

                    // Each static field of the chat screen is overwritten only with a non-empty
                    // string, or with a non-negative is_group. A response missing one of these
                    // keeps the screen's previous value.
                    if (avatar != null && !avatar.isEmpty()) {
                        LayerMenuChatComposeChat.strAvatar = avatar;
                    }

                    if (groupId != null && !groupId.isEmpty()) {
                        LayerMenuChatComposeChat.strGroupID = groupId;
                    }

                    if (name != null && !name.isEmpty()) {
                        LayerMenuChatComposeChat.strToName = name;
                    }

                    if (is_group >= 0) {
                        LayerMenuChatComposeChat.isGroup = is_group;
                    }
                    // Code 2 passes the server's blockUserIds string to the compose screen. Unlike
                    // result 1, no navigation follows.
                    if (ModelMoboChat.getInstance().isListFriendVisible()) {
                        LayerMenuChatComposeMessage.updateCreateGroupFail(2, blockUserIds);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "processCreateGroup Error: " + e.getMessage());
            }

        }
    }

    /**
     * Handles being added to a conversation by someone else. For is_group 0, nothing happens if a
     * recent entry for groupId already exists. Otherwise the inviter's profile, cached or fetched,
     * becomes the only member of a new member list, and a recent entry is added. For is_group 1,
     * the member list is downloaded and stored as decrypted JSON. Other is_group values are
     * ignored.
     */
    private void processGroupAdded(SFSObject params) {
        try {
            String groupId = params.getUtfString("groupId");
            String name = params.getUtfString("name");
            String avatar = params.getUtfString("avatar");
            int is_group = params.getInt("is_group");
            params.getUtfString("adminId");
            String inviter = params.getUtfString("inviter");
            int isGroupPage = params.getInt("isGroupPage");
            // time is captured when the event arrives and used inside the callbacks as well, so
            // the stored entries carry the arrival time, not the time the HTTP response returned.
            long time = System.currentTimeMillis();
            String sessionId = ModelMoboChat.getInstance().getSessionId();
            if (is_group == 0) {
                DBModelChatRecent chatRecent = DatabaseService.getChatRecentByGroupId(groupId);
                // An existing recent entry means the conversation is already known locally, so
                // neither it nor its member list is rewritten.
                if (chatRecent == null) {
                    DBModelFriend friendById = DatabaseService.getFriendById(new Long(inviter));
                    if (friendById == null || !ModelMoboChat.getInstance().getSessionId().equals(friendById.getSessionId())) {
                        // If this lookup fails or its data does not parse, only a log line is
                        // written. No recent entry or member list is created for the conversation.
                        GameApi.getInstance().getGeneralInfo(inviter, new ResultListener<String>() {
                            @Override
                            public void onFail(String errorMessage) {
                                Log.e(TAG, "getGeneralInfo Error: " + errorMessage);
                            }

                            @Override
                            public void onSuccess(String responseMessage) {
                                try {
                                    vn.lanbevan.sdk.lib.Message message = vn.lanbevan.sdk.lib.Message.GSON.fromJson(responseMessage, vn.lanbevan.sdk.lib.Message.class);
                                    String encryptedMessage = message.getData().toString();
                                    String decryptedMessage = SecurityUtils.decryptRC4(ModelMoboChat.getInstance().getPrivateKey(), encryptedMessage);
                                    ModelFriend friend = vn.lanbevan.sdk.lib.Message.GSON.fromJson(decryptedMessage, ModelFriend.class);
                                    if (friend != null) {
                                        // set online for the user
                                        friend.setOnline(1);
                                        DBModelFriend dbFriend = new DBModelFriend(new Long(inviter), vn.lanbevan.sdk.lib.Message.GSON.toJson(friend), ModelMoboChat.getInstance().getSessionId());
                                        DatabaseService.addOrUpdateFriend(dbFriend);
                                        String title = MoboSDK.getInstance().getActivity().getResources().getString(R.string.menu_chat_no_message_title);
                                        DBModelChatRecent cr = new DBModelChatRecent(time, groupId, title, ChatUtils.timeConvert(time),
                                                ChatUtils.dateConvert(time), time, "", 0, inviter, 0);
                                        DatabaseService.addOrUpdateChatRecent(cr);
                                        // For a one-to-one conversation, the stored member list is
                                        // a one-element array holding only the inviter.
                                        ModelFriend[] listFriends = new ModelFriend[1];
                                        listFriends[0] = friend;
                                        DBModelGroupMember dbGroupMember = new DBModelGroupMember(time, groupId, name,
                                                avatar, vn.lanbevan.sdk.lib.Message.GSON.toJson(listFriends), is_group, sessionId, isGroupPage);
                                        DatabaseService.addOrUpdateGroupMember(dbGroupMember);
                                        GameListChatView.addRecentChat(cr);
                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, "getGeneralInfo Error: " + e.getMessage());
                                }
                            }
                        });
                    } else {
                        String title = MoboSDK.getInstance().getActivity().getResources().getString(R.string.menu_chat_no_message_title);
                        DBModelChatRecent cr = new DBModelChatRecent(time, groupId, title, ChatUtils.timeConvert(time),
                                ChatUtils.dateConvert(time), time, "", 0, inviter, 0);
                        DatabaseService.addOrUpdateChatRecent(cr);
                        ModelFriend[] listFriends = new ModelFriend[1];
                        ModelFriend friend = vn.lanbevan.sdk.lib.Message.GSON.fromJson(friendById.getFriend(), ModelFriend.class);
                        listFriends[0] = friend;
                        DBModelGroupMember dbGroupMember = new DBModelGroupMember(time, groupId, name,
                                avatar, vn.lanbevan.sdk.lib.Message.GSON.toJson(listFriends), is_group, sessionId, isGroupPage);
                        DatabaseService.addOrUpdateGroupMember(dbGroupMember);
                        GameListChatView.addRecentChat(cr);

                    }
                }

            } else if (is_group == 1) {
                // The decrypted response is stored as the members JSON without parsing. The recent
                // entry here gets "" where the one-to-one path puts the inviter id.
                GameApi.getInstance().getGroupMembers(groupId, new ResultListener<String>() {
                    @Override
                    public void onFail(String errorMessage) {
                        Log.e(TAG, "getGroupMembers onFail: " + errorMessage);
                    }

                    @Override
                    public void onSuccess(String responseMessage) {
                        try {
                            vn.lanbevan.sdk.lib.Message message = vn.lanbevan.sdk.lib.Message.GSON.fromJson(responseMessage, vn.lanbevan.sdk.lib.Message.class);
                            String encryptedMessages = message.getData().toString();
                            String decryptedMessage = SecurityUtils.decryptRC4(ModelMoboChat.getInstance().getPrivateKey(), encryptedMessages);

                            String title = MoboSDK.getInstance().getActivity().getResources().getString(R.string.menu_chat_no_message_title);
                            DBModelChatRecent cr = new DBModelChatRecent(time, groupId, title, ChatUtils.timeConvert(time),
                                    ChatUtils.dateConvert(time), time, "", 0, "", 0);
                            DatabaseService.addOrUpdateChatRecent(cr);

                            DBModelGroupMember dbGroupMember = new DBModelGroupMember(time, groupId, name,
                                    avatar, decryptedMessage, is_group, sessionId, isGroupPage);
                            DatabaseService.addOrUpdateGroupMember(dbGroupMember);
                            GameListChatView.addRecentChat(cr);
                            // Only the group path requests an asynchronous badge refresh on
                            // LayerGameList after adding the recent entry.
                            LayerGameList.refreshChatNotificationAsync();
                        } catch (Exception e) {
                            Log.e(TAG, "getGroupMembers Error: " + e.getMessage());
                        }
                    }
                });
            }
        } catch (Exception e) {
            Log.e(TAG, "processGroupAdded Error: " + e.getMessage());
        }
    }

    /**
     * Applies the result of this user's request to add friends to a group. Profiles and display
     * names are built first from LayerMenuChatSettingAddFriend.Ids, whatever the result. Each of
     * those ids therefore needs a stored friend record; a missing one throws, the catch logs it,
     * and no result reaches the screen.
     */
    private void processAddUserToGroup(SFSObject params) {
        try {
            int result = params.getInt("result");
            String groupId = params.getUtfString("groupId");
            String userIds = params.getUtfString("userIds");
            params.getUtfString("request_id");
            String strMessage;

            List<ModelFriend> listAddedFriends = new ArrayList<>();
            List<String> listFriendNames = new ArrayList<>();
            for (String friendId : LayerMenuChatSettingAddFriend.Ids) {
                DBModelFriend dbFriend = DatabaseService.getFriendById(new Long(friendId));
                ModelFriend friend = vn.lanbevan.sdk.lib.Message.GSON.fromJson(dbFriend.getFriend(), ModelFriend.class);
                listAddedFriends.add(friend);
                // Name choice: a non-empty fullName, else name. When both are null, the raw id is
                // used. Example: fullName "" and name "B" give "B".
                if (friend.getFullName() != null || friend.getName() != null) {
                    listFriendNames.add((friend.getFullName() != null && !friend.getFullName().isEmpty()) ? friend.getFullName() : friend.getName());
                } else {
                    listFriendNames.add(friend.getId());
                }

            }
            // Results -1 to -4 are forwarded to the add-friend screen without a visibility check,
            // while 0 is forwarded only when that screen is visible. 1 records the addition and 2
            // reports the ids the server refused.
            switch (result) {
                case -1:
                    LayerMenuChatSettingAddFriend.updateAddFriendFail(-1, null);
                    break;

                case -2:
                    LayerMenuChatSettingAddFriend.updateAddFriendFail(-2, null);
                    break;

                case -3:
                    LayerMenuChatSettingAddFriend.updateAddFriendFail(-3, null);
                    break;

                case -4:
                    LayerMenuChatSettingAddFriend.updateAddFriendFail(-4, null);
                    break;

                case 0:
                    if (ModelMoboChat.getInstance().isAddFriendVisible()) {
                        LayerMenuChatSettingAddFriend.updateAddFriendFail(0, null);
                    }
                    break;

                case 1:
                    strMessage = "";
                    long time = System.currentTimeMillis();
                    // The names are joined with the localized "and" word, padded with spaces.
                    // Example: ["A", "B"] with "and" gives "A and B". That text is then wrapped in
                    // <b> tags between the top and bottom notice strings.
                    String friendNames = TextUtils.join(" " + MoboSDK.getInstance().getActivity().getResources().getString(R.string.menu_chat_setting_add_friend_to_group_notice_and) + " ", listFriendNames);
                    String notice_top = MoboSDK.getInstance().getActivity().getResources().getString(R.string.menu_chat_setting_add_friend_to_group_notice_top);
                    String notice_bot = MoboSDK.getInstance().getActivity().getResources().getString(R.string.menu_chat_setting_add_friend_to_group_notice_bottom);

                    String strFriendName = " <b>" + friendNames + "</b> ";
                    strMessage = notice_top + strFriendName + notice_bot;

                    // The notice is stored as a group message with an empty sender. The current
                    // time in milliseconds serves both as its first argument and, as text, as its
                    // chat id.
                    DBModelChatMessage message = new DBModelChatMessage(time, strMessage, "", groupId, ChatUtils.timeConvert(time),
                            ChatUtils.dateConvert(time), 1, String.valueOf(time), 4, 1);
                    DatabaseService.addOrUpdateChatMessage(message);


                    // Members already in the stored list are skipped, according to
                    // ModelFriend.equals, so re-adding someone does not duplicate them.
                    List<ModelFriend> listFriends = ChatUtils.getFriendListInGroup(groupId);
                    for (ModelFriend addFriend : listAddedFriends) {
                        if (!listFriends.contains(addFriend)) {
                            listFriends.add(addFriend);
                        }
                    }

                    // Each member is copied through the four-argument constructor using the chosen
                    // name (non-empty name, else fullName). The array slot comes from indexOf,
                    // which matches the loop position as long as no two entries in the list are
                    // equal.
                    ModelFriend[] groupMembers = new ModelFriend[listFriends.size()];
                    for (ModelFriend member : listFriends) {
                        int index = listFriends.indexOf(member);
                        String fName = (member.getName() != null && !member.getName().isEmpty()) ? member.getName() : member.getFullName();
                        ModelFriend modelFriend = new ModelFriend(member.getId(), fName, member.getAvatar(), member.getIsFriend());
                        groupMembers[index] = modelFriend;
                    }
                    // The group record must already exist. If getGroupMemberByGroupId returns
                    // null, setMembers throws and the catch logs it. The notice message stored
                    // above remains.
                    DBModelGroupMember dbGroupMember = DatabaseService.getGroupMemberByGroupId(groupId);
                    String jsonFriends = vn.lanbevan.sdk.lib.Message.GSON.toJson(groupMembers);
                    dbGroupMember.setMembers(jsonFriends);
                    DatabaseService.addOrUpdateGroupMember(dbGroupMember);
                    if (ModelMoboChat.getInstance().isAddFriendVisible()) {
                        LayerMenuChatSettingAddFriend.goToChatScreen();
                    }
                    break;

                case 2:
                    strMessage = "";
                    List<String> listFailedIds;
                    // userIds is a semicolon-separated list of ids the server could not add. Ids
                    // without a stored record, or whose record parses to null, add no name.
                    if (userIds != null && !userIds.isEmpty()) {
                        listFailedIds = Arrays.asList(userIds.split(";"));

                        for (String id : listFailedIds) {
                            DBModelFriend dbFriend = DatabaseService.getFriendById(new Long(id));
                            if (dbFriend != null) {
                                ModelFriend friend = vn.lanbevan.sdk.lib.Message.GSON.fromJson(dbFriend.getFriend(), ModelFriend.class);
                                if (friend != null) {
                                    strMessage += (friend.getFullName() != null && !friend.getFullName().isEmpty()) ? friend.getFullName() : friend.getName();
                                    strMessage += " ,";
                                }

                            }
                        }
                        // Each name is followed by " ," and the final comma is cut off. Example:
                        // names A and B build "A ,B ,", which becomes "A ,B ". If no name was
                        // appended, the string is empty and substring(0, -1) throws, ending in the
                        // catch.
                        strMessage = strMessage.substring(0, strMessage.length() - 1);
                        if (ModelMoboChat.getInstance().isAddFriendVisible()) {
                            LayerMenuChatSettingAddFriend.updateAddFriendFail(2, strMessage);
                        }
                    }


                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, "processAddUserToGroup Error: " + e.getMessage());
        }
    }

    /**
     * Adds members announced by the server to the stored member list of a known group and writes a
     * join notice into that group's chat. Groups without a stored record are ignored.
     */
    private void processUserJoinGroup(SFSObject params) {
        List<ModelFriend> listNewFriends;
        try {
            String groupId = params.getUtfString("groupId");
            String membersJson = params.getUtfString("members");
            DBModelGroupMember dbGroupMember = DatabaseService.getGroupMemberByGroupId(groupId);
            if (dbGroupMember != null) {
                long dbChatTime = System.currentTimeMillis();
                Type listMemberType = new TypeToken<List<ModelFriend>>() {
                }.getType();
                listNewFriends = vn.lanbevan.sdk.lib.Message.GSON.fromJson(membersJson, listMemberType);
                List<ModelFriend> friends = vn.lanbevan.sdk.lib.Message.GSON.fromJson(dbGroupMember.getMembers(), listMemberType);
                // New members already present by ModelFriend.equals are not added again. Both
                // lists are parsed with the same List<ModelFriend> type token.
                for (ModelFriend newFriend : listNewFriends) {
                    if (!friends.contains(newFriend)) {
                        friends.add(newFriend);
                    }
                }
                // The list is turned into an array before serializing, so it is stored as a JSON
                // array like the member lists written elsewhere in this class.
                dbGroupMember.setMembers(vn.lanbevan.sdk.lib.Message.GSON.toJson(friends.toArray()));
                DatabaseService.addOrUpdateGroupMember(dbGroupMember);

                String strNames = "";
                for (ModelFriend f : listNewFriends) {
                    strNames += " " + f.getName() + ",";
                }
                // Each name is prefixed with a space and followed by a comma, and the last comma
                // is removed. Example: A and B give " A, B" followed by a space and the localized
                // join text. An empty member list leaves "" here, and substring throws into the
                // catch.
                strNames = strNames.substring(0, strNames.length() - 1);
                strNames += " " + MoboSDK.getInstance().getActivity().getResources().getString(R.string.menu_chat_setting_user_join_group);
                DBModelChatMessage chatMessage = new DBModelChatMessage(dbChatTime, strNames, "0", groupId, ChatUtils.timeConvert(dbChatTime),
                        ChatUtils.dateConvert(dbChatTime), 1, String.valueOf(dbChatTime), 4, 2);
                DatabaseService.addOrUpdateChatMessage(chatMessage);
                // The notice is pushed to the chat screen without checking isChatVisible or the
                // room, unlike most other handlers in this class.
                LayerMenuChatComposeChat.updateChatReceiver(chatMessage);
            }


        } catch (Exception e) {
            Log.e(TAG, "processUserJoinGroup Error: " + e.getMessage());
        }
    }

    /**
     * Results 1 and 2 are handled the same way. The group's stored messages and recent entry are
     * deleted and the group settings screen is sent back to the main menu. The group member record
     * is left in place, and any other result changes nothing.
     */
    private void processLeaveGroup(SFSObject params) {
        try {
            int result = params.getInt("result");
            String groupId = params.getUtfString("groupId");
            params.getUtfString("request_id");

            switch (result) {
                case 1:
                    DatabaseService.deleteChatMessageByGroupId(groupId);
                    DatabaseService.deleteChatRecentByGroupId(groupId);
                    LayerMenuChatSettingGroup.updateMovingToMainMenu();
                    break;
                case 2:
                    DatabaseService.deleteChatMessageByGroupId(groupId);
                    DatabaseService.deleteChatRecentByGroupId(groupId);
                    LayerMenuChatSettingGroup.updateMovingToMainMenu();
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, "processLeaveGroup Error: " + e.getMessage());
        }
    }

    /**
     * Writes a leave notice for another member and removes that member from the stored member
     * list. The member is looked up by an id-only ModelFriend, which relies on ModelFriend.equals
     * matching stored entries by id. If no entry matches, the bare id is shown as the name.
     */
    private void processUserLeaveGroup(SFSObject params) {
        try {
            String groupId = params.getUtfString("groupId");
            String userId = params.getUtfString("userId");

            long dbChatTime = System.currentTimeMillis();
            List<ModelFriend> removeFriends = ChatUtils.getFriendListInGroup(groupId);
            int leaveIndex = removeFriends.indexOf(new ModelFriend(userId));
            ModelFriend friend = leaveIndex >= 0 ? removeFriends.get(leaveIndex) : new ModelFriend(userId);

            // The display text is the member's name in bold, or the raw userId when name is null,
            // followed by the localized leave text. It is stored with isGroup 0 and the values 3
            // and 2.
            String userLeaveName = "<b>" + (friend.getName() != null ? friend.getName() : userId) + "</b> " + MoboSDK.getInstance().getActivity().getResources().getString(R.string.menu_chat_compose_chat_leave_group);
            DBModelChatMessage chatMessage = new DBModelChatMessage(dbChatTime, userLeaveName, "", groupId, ChatUtils.timeConvert(dbChatTime),
                    ChatUtils.dateConvert(dbChatTime), 0, String.valueOf(dbChatTime), 3, 2);
            DatabaseService.addOrUpdateChatMessage(chatMessage);

            // The notice is always stored, but it is pushed to the chat screen only while the chat
            // screen is visible.
            if (ModelMoboChat.getInstance().isChatVisible()) {
                LayerMenuChatComposeChat.updateChatReceiver(chatMessage);
            }

            // If the member was not found, remove finds no equal element and the list is saved
            // unchanged. A missing group record throws after the notice was already stored.
            removeFriends.remove(friend);
            ModelFriend[] groupMembers = removeFriends.toArray(new ModelFriend[removeFriends.size()]);

            DBModelGroupMember dbGroupMember = DatabaseService.getGroupMemberByGroupId(groupId);
            String jsonFriends = vn.lanbevan.sdk.lib.Message.GSON.toJson(groupMembers);
            dbGroupMember.setMembers(jsonFriends);
            DatabaseService.addOrUpdateGroupMember(dbGroupMember);
        } catch (Exception e) {
            Log.e(TAG, "processUserLeaveGroup Error: " + e.getMessage());
        }
    }

    /**
     * Handles another user accepting a friend request. If a local record exists for them, its
     * isFriend becomes "1". The event is then added to the system message stream. With a stored
     * admin record, a message with the same chat id is replaced, or a new one is added. Without
     * one, all system conversations are downloaded instead.
     */
    private void processAcceptFriend(SFSObject params) {
        String content = params.getUtfString("content");

        String from = params.getUtfString("user_id");
        String fromName = params.getUtfString("full_name");
        String fromAva = params.getUtfString("avatar");
        long time = params.getLong("time");
        try {
            DBModelFriend dbFriend = DatabaseService.getFriendById(new Long(from));
            if (dbFriend != null) {
                ModelFriend friend = vn.lanbevan.sdk.lib.Message.GSON.fromJson(dbFriend.getFriend(), ModelFriend.class);
                friend.setIsFriend("1");
                dbFriend.setFriend(vn.lanbevan.sdk.lib.Message.GSON.toJson(friend));
                DatabaseService.addOrUpdateFriend(dbFriend);
            }

            DBModelMoboAdmin dbMoboAdmin = DatabaseService.getMoboAdmin();

            if (dbMoboAdmin != null) {
                // content is plain JSON here; only the chat events decrypt content with the
                // sfsKey.
                ModelChatContent model_content = vn.lanbevan.sdk.lib.Message.GSON.fromJson(content, ModelChatContent.class);
                DBModelMoboMessage dbMoboMessage = DatabaseService.getMoboMessageByCid(model_content.getChatId());
                // Deleting and re-adding keeps a single stored message per chat id when the same
                // event arrives twice. The new record carries the event time, the sender fields
                // and the content's own time as text.
                if (dbMoboMessage != null) {
                    DatabaseService.deleteMoboMessageByCid(model_content.getChatId());

                    DBModelMoboMessage dbMessage = new DBModelMoboMessage(time, from, fromName, fromAva, model_content.getRoomId(), model_content.getMessage(), model_content.getTime().toString(), model_content.getChatId(), model_content.getActivityType(), 1);
                    DatabaseService.addOrUpdateMoboMessage(dbMessage);
                    // The admin conversation's recent entry is keyed by the admin id. An existing
                    // entry takes the new text and time, and its isRead value is increased by one.
                    // Example: 2 becomes 3.
                    DBModelChatRecent dbChatRecent = DatabaseService.getChatRecentByGroupId(dbMoboAdmin.getAdminId());
                    if (dbChatRecent != null) {
                        dbChatRecent.setLastMessage(dbMessage.getMessage());
                        dbChatRecent.setLastTime(model_content.getTime());
                        dbChatRecent.setLastMessageTime(ChatUtils.timeConvert(model_content.getTime()));
                        dbChatRecent.setLastMessageDate(ChatUtils.dateConvert(model_content.getTime()));
                        dbChatRecent.setIsRead(dbChatRecent.getIsRead() + 1);
                        DatabaseService.addOrUpdateChatRecent(dbChatRecent);
                    } else {
                        // A new entry uses the admin id both as its numeric id and as its group
                        // id, so getAdminId must be a numeric string for new Long to succeed.
                        dbChatRecent = new DBModelChatRecent(new Long(dbMoboAdmin.getAdminId()), dbMoboAdmin.getAdminId(), model_content.getMessage(),
                                ChatUtils.timeConvert(model_content.getTime()),
                                ChatUtils.dateConvert(model_content.getTime()),
                                model_content.getTime(), "", 0, "", 1);
                        DatabaseService.addOrUpdateChatRecent(dbChatRecent);
                    }
                    // The recent list and the assistant screen are refreshed only when visible;
                    // otherwise the change waits in the database.
                    if (ModelMoboChat.getInstance().isRecentChatVisible()) {
                        GameListChatView.addRecentChat(dbChatRecent);
                    }

                    if (ModelMoboChat.getInstance().isAssistantMoboVisible()) {
                        LayerMenuChatAssistantMobo.updateMoboMessage(dbMessage);
                    }
                } else {
                    // In this branch, no message with this chat id was stored before, and the
                    // admin conversation is flagged as shown before the message is added.
                    dbMoboAdmin.setIsShown(1);
                    DatabaseService.addOrUpdateMoboAdmin(dbMoboAdmin);
                    DBModelMoboMessage dbMessage = new DBModelMoboMessage(time, from, fromName, fromAva, model_content.getRoomId(), model_content.getMessage(), model_content.getTime().toString(), model_content.getChatId(), model_content.getActivityType(), 1);
                    DatabaseService.addOrUpdateMoboMessage(dbMessage);
                    DBModelChatRecent dbChatRecent = DatabaseService.getChatRecentByGroupId(dbMoboAdmin.getAdminId());
                    if (dbChatRecent != null) {
                        dbChatRecent.setLastMessage(dbMessage.getMessage());
                        dbChatRecent.setLastTime(model_content.getTime());
                        dbChatRecent.setLastMessageTime(ChatUtils.timeConvert(model_content.getTime()));
                        dbChatRecent.setLastMessageDate(ChatUtils.dateConvert(model_content.getTime()));
                        dbChatRecent.setIsRead(dbChatRecent.getIsRead() + 1);
                        DatabaseService.addOrUpdateChatRecent(dbChatRecent);
                    } else {
                        dbChatRecent = new DBModelChatRecent(new Long(dbMoboAdmin.getAdminId()), dbMoboAdmin.getAdminId(), model_content.getMessage(),
                                ChatUtils.timeConvert(model_content.getTime()),
                                ChatUtils.dateConvert(model_content.getTime()),
                                model_content.getTime(), "", 0, "", 1);
                        DatabaseService.addOrUpdateChatRecent(dbChatRecent);
                    }
                    if (ModelMoboChat.getInstance().isRecentChatVisible()) {
                        GameListChatView.addRecentChat(dbChatRecent);
                    }
                    if (ModelMoboChat.getInstance().isAssistantMoboVisible()) {
                        LayerMenuChatAssistantMobo.updateMoboMessage(dbMessage);
                    }
                }
            } else {
                // Fallback when no admin record exists locally. The event's own fields are not
                // used; instead every system conversation from the server is stored, each with its
                // admin marked shown and read 0, its latest message and a fresh recent entry.
                GameApi.getInstance().getSystemConversations(new ResultListener<String>() {
                    @Override
                    public void onFail(String errorMessage) {
                        Log.e(TAG, "getSystemConversation Error: " + errorMessage);
                    }

                    @Override
                    public void onSuccess(String responseMessage) {
                        try {
                            ServerResponse model = vn.lanbevan.sdk.lib.Message.GSON.fromJson(responseMessage, ServerResponse.class);
                            // This response is read through ServerResponse.getData rather than
                            // Message.getData().toString(). Null or empty data stores nothing.
                            String message = model.getData();
                            if (message != null && !message.isEmpty()) {
                                String decryptedMessage = SecurityUtils.decryptRC4(ModelMoboChat.getInstance().getPrivateKey(), message);
                                Type listConversationType = new TypeToken<List<ModelSystemConversation>>() {
                                }.getType();
                                List<ModelSystemConversation> listConversations = vn.lanbevan.sdk.lib.Message.GSON.fromJson(decryptedMessage, listConversationType);
                                if (listConversations != null) {
                                    for (ModelSystemConversation conversation : listConversations) {
                                        DBModelMoboAdmin moboAdmin = conversation.getMoboAdmin();
                                        moboAdmin.setIsShown(1);
                                        moboAdmin.setIsRead(0);
                                        DatabaseService.addOrUpdateMoboAdmin(moboAdmin);
                                        ModelMoboMessage moboMessage = conversation.getMoboMessage();
                                        ModelChatContent modelCContent = vn.lanbevan.sdk.lib.Message.GSON.fromJson(moboMessage.getContent(), ModelChatContent.class);
                                        DBModelMoboMessage dbMoboMessage = new DBModelMoboMessage(modelCContent.getTime(), moboMessage.getUserId(), moboMessage.getFullname(),
                                                moboMessage.getAvatar(), modelCContent.getRoomId(), modelCContent.getMessage(),
                                                moboMessage.getTime(), modelCContent.getChatId(), modelCContent.getActivityType(), 1);
                                        DatabaseService.addOrUpdateMoboMessage(dbMoboMessage);
                                        // A newly built recent entry is handed to
                                        // addOrUpdateChatRecent, rather than an update of a stored
                                        // one, so it starts from the values given here.
                                        DBModelChatRecent cr = new DBModelChatRecent(new Long(moboAdmin.getAdminId()), moboAdmin.getAdminId(), modelCContent.getMessage(),
                                                ChatUtils.timeConvert(modelCContent.getTime()),
                                                ChatUtils.dateConvert(modelCContent.getTime()),
                                                modelCContent.getTime(), "", 0, "", 1);
                                        DatabaseService.addOrUpdateChatRecent(cr);
                                        if (ModelMoboChat.getInstance().isRecentChatVisible()) {
                                            GameListChatView.addRecentChat(cr);
                                        }
                                        if (ModelMoboChat.getInstance().isAssistantMoboVisible()) {
                                            LayerMenuChatAssistantMobo.updateMoboMessage(dbMoboMessage);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "getSystemConversations Error: " + e.getMessage());
                        }
                    }
                });
            }
        } catch (Exception e) {
            Log.e(TAG, "processAcceptFriend Error: " + e.getMessage());
        }
    }

    /**
     * Handles an incoming friend request as a system message. It does not touch the friend record.
     * A missing full_name falls back to the sender id. With an admin record, the previous latest
     * message loses its isLast mark before the new one is stored; without a previous message, the
     * admin conversation is flagged shown. Without an admin record, it takes the same download
     * fallback as processAcceptFriend.
     */
    private void processInviteFriend(SFSObject params) {
        String content = params.getUtfString("content");

        String from = params.getUtfString("user_id");
        String fromName = params.getUtfString("full_name");
        String fromAva = params.getUtfString("avatar");
        long time = params.getLong("time");
        try {
            DBModelMoboAdmin dbMoboAdmin = DatabaseService.getMoboAdmin();
            if (dbMoboAdmin != null) {
                ModelChatContent model_content = vn.lanbevan.sdk.lib.Message.GSON.fromJson(content, ModelChatContent.class);
                DBModelMoboMessage lastMessage = DatabaseService.getLastMoboMessage();
                if (fromName == null) {
                    fromName = from;
                }
                // The previous latest message has isLast cleared before the new message is stored
                // with 1 in that position, so the last-message flag moves to the new one.
                if (lastMessage != null) {
                    lastMessage.setIsLast(0);
                    DatabaseService.addOrUpdateMoboMessage(lastMessage);
                    DBModelMoboMessage dbMessage = new DBModelMoboMessage(time, from, fromName, fromAva, model_content.getRoomId(), model_content.getMessage(), model_content.getTime().toString(), model_content.getChatId(), model_content.getActivityType(), 1);
                    DatabaseService.addOrUpdateMoboMessage(dbMessage);
                    DBModelChatRecent dbChatRecent = DatabaseService.getChatRecentByGroupId(dbMoboAdmin.getAdminId());
                    if (dbChatRecent != null) {
                        dbChatRecent.setLastMessage(dbMessage.getMessage());
                        dbChatRecent.setLastTime(model_content.getTime());
                        dbChatRecent.setLastMessageTime(ChatUtils.timeConvert(model_content.getTime()));
                        dbChatRecent.setLastMessageDate(ChatUtils.dateConvert(model_content.getTime()));
                        dbChatRecent.setIsRead(dbChatRecent.getIsRead() + 1);
                        DatabaseService.addOrUpdateChatRecent(dbChatRecent);
                    } else {
                        dbChatRecent = new DBModelChatRecent(new Long(dbMoboAdmin.getAdminId()), dbMoboAdmin.getAdminId(), model_content.getMessage(),
                                ChatUtils.timeConvert(model_content.getTime()),
                                ChatUtils.dateConvert(model_content.getTime()),
                                model_content.getTime(), "", 0, "", 1);
                        DatabaseService.addOrUpdateChatRecent(dbChatRecent);
                    }
                    if (ModelMoboChat.getInstance().isRecentChatVisible()) {
                        GameListChatView.addRecentChat(dbChatRecent);
                    }
                    if (ModelMoboChat.getInstance().isAssistantMoboVisible()) {
                        LayerMenuChatAssistantMobo.updateMoboMessage(dbMessage);
                    }
                } else {
                    // No stored message yet: the admin conversation is flagged as shown before its
                    // first message is added.
                    dbMoboAdmin.setIsShown(1);
                    DatabaseService.addOrUpdateMoboAdmin(dbMoboAdmin);
                    DBModelMoboMessage dbMessage = new DBModelMoboMessage(time, from, fromName, fromAva, model_content.getRoomId(), model_content.getMessage(), model_content.getTime().toString(), model_content.getChatId(), model_content.getActivityType(), 1);
                    DatabaseService.addOrUpdateMoboMessage(dbMessage);
                    DBModelChatRecent dbChatRecent = DatabaseService.getChatRecentByGroupId(dbMoboAdmin.getAdminId());
                    if (dbChatRecent != null) {
                        dbChatRecent.setLastMessage(dbMessage.getMessage());
                        dbChatRecent.setLastTime(model_content.getTime());
                        dbChatRecent.setLastMessageTime(ChatUtils.timeConvert(model_content.getTime()));
                        dbChatRecent.setLastMessageDate(ChatUtils.dateConvert(model_content.getTime()));
                        dbChatRecent.setIsRead(dbChatRecent.getIsRead() + 1);
                    } else {
                        dbChatRecent = new DBModelChatRecent(new Long(dbMoboAdmin.getAdminId()), dbMoboAdmin.getAdminId(), model_content.getMessage(),
                                ChatUtils.timeConvert(model_content.getTime()),
                                ChatUtils.dateConvert(model_content.getTime()),
                                model_content.getTime(), "", 0, "", 1);
                    }
                    // In this branch, one save after the if/else covers both the updated and the
                    // newly built recent entry.
                    DatabaseService.addOrUpdateChatRecent(dbChatRecent);
                    if (ModelMoboChat.getInstance().isRecentChatVisible()) {
                        GameListChatView.addRecentChat(dbChatRecent);
                    }
                    if (ModelMoboChat.getInstance().isAssistantMoboVisible()) {
                        LayerMenuChatAssistantMobo.updateMoboMessage(dbMessage);
                    }
                }
            } else {
                // Same download fallback as in processAcceptFriend. It runs whenever no admin
                // record is stored.
                GameApi.getInstance().getSystemConversations(new ResultListener<String>() {
                    @Override
                    public void onFail(String errorMessage) {
                        Log.e(TAG, "getSystemConversation Error: " + errorMessage);
                    }

                    @Override
                    public void onSuccess(String responseMessage) {
                        try {
                            ServerResponse model = vn.lanbevan.sdk.lib.Message.GSON.fromJson(responseMessage, ServerResponse.class);
                            String message = model.getData();
                            if (message != null && !message.isEmpty()) {
                                String decryptedMessage = SecurityUtils.decryptRC4(ModelMoboChat.getInstance().getPrivateKey(), message);
                                Type listConversationType = new TypeToken<List<ModelSystemConversation>>() {
                                }.getType();
                                List<ModelSystemConversation> listConversations = vn.lanbevan.sdk.lib.Message.GSON.fromJson(decryptedMessage, listConversationType);
                                if (listConversations != null) {
                                    for (ModelSystemConversation conversation : listConversations) {
                                        DBModelMoboAdmin moboAdmin = conversation.getMoboAdmin();
                                        moboAdmin.setIsShown(1);
                                        moboAdmin.setIsRead(0);
                                        DatabaseService.addOrUpdateMoboAdmin(moboAdmin);
                                        ModelMoboMessage moboMessage = conversation.getMoboMessage();
                                        ModelChatContent modelCContent = vn.lanbevan.sdk.lib.Message.GSON.fromJson(moboMessage.getContent(), ModelChatContent.class);
                                        DBModelMoboMessage dbMoboMessage = new DBModelMoboMessage(modelCContent.getTime(), moboMessage.getUserId(), moboMessage.getFullname(),
                                                moboMessage.getAvatar(), modelCContent.getRoomId(), modelCContent.getMessage(),
                                                moboMessage.getTime(), modelCContent.getChatId(), modelCContent.getActivityType(), 1);
                                        DatabaseService.addOrUpdateMoboMessage(dbMoboMessage);
                                        DBModelChatRecent cr = new DBModelChatRecent(new Long(moboAdmin.getAdminId()), moboAdmin.getAdminId(), modelCContent.getMessage(),
                                                ChatUtils.timeConvert(modelCContent.getTime()),
                                                ChatUtils.dateConvert(modelCContent.getTime()),
                                                modelCContent.getTime(), "", 0, "", 1);
                                        DatabaseService.addOrUpdateChatRecent(cr);
                                        if (ModelMoboChat.getInstance().isRecentChatVisible()) {
                                            GameListChatView.addRecentChat(cr);
                                        }
                                        if (ModelMoboChat.getInstance().isAssistantMoboVisible()) {
                                            LayerMenuChatAssistantMobo.updateMoboMessage(dbMoboMessage);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "getSystemConversations Error: " + e.getMessage());
                        }
                    }
                });
            }
        } catch (Exception e) {
            Log.e(TAG, "processInviteFriend Error: " + e.getMessage());
        }
    }

    /**
     * Clears the friend flag ("0") on the stored record for AUserId. An id without a record
     * changes nothing. This method has no try block, so a non-numeric id's NumberFormatException
     * propagates out of onMessage.
     */
    private void processRemoveFriend(SFSObject params) {
        String userId = params.getUtfString("AUserId");
        params.getUtfString("BUserId");
        DBModelFriend dbFriend = DatabaseService.getFriendById(new Long(userId));
        if (dbFriend != null) {
            ModelFriend friend = vn.lanbevan.sdk.lib.Message.GSON.fromJson(dbFriend.getFriend(), ModelFriend.class);
            friend.setIsFriend("0");
            dbFriend.setFriend(vn.lanbevan.sdk.lib.Message.GSON.toJson(friend));
            DatabaseService.addOrUpdateFriend(dbFriend);
        }
    }

    /**
     * Backoff before reconnecting. The delay goes 1000, 2000, 4000, and so on up to 32000, then
     * 64000. It grows no further because 64000 is not below 60000. The sleep blocks the thread
     * that delivered the event. After it, a connection is started only if the device has network,
     * and the status is set to CONNECTION_DOING.
     */
    private void retryConnect() {
        if (reconnectDelay == 0)
            reconnectDelay = 1000;
        else if (reconnectDelay < 1000 * 60) {
            reconnectDelay *= 2;
        }
        try {
            Log.e(TAG, "Retry connect after: " + reconnectDelay + " ms delay");
            // An interrupt during the sleep lands in the catch and skips the connection attempt
            // for this round.
            Thread.sleep(reconnectDelay);
            boolean hasNetworkConnection = MoboUtil.checkNetworkConnection(MoboSDK.getInstance().getActivity());
            if (hasNetworkConnection) {
                SmartfoxService.connectSmartfox();
                ModelMoboChat.getInstance().setConnectionStatus(ChatConstant.CONNECTION_DOING);
            } else {
                Log.e(TAG, "No internet connection!");
            }
        } catch (Exception e) {
            Log.e(TAG, "retryConnect Error: " + e.getMessage());
        }
    }

    @Override
    public void onConnectOK() {
        if (onConnectResult != null) {
            onConnectResult.onSuccess("OK");
        }
    }

    @Override
    public void onConnectionFail() {
        if (onConnectResult != null) {
            onConnectResult.onFail("Fail");
        }
    }

    /**
     * Only stops pinging and closes the service. Reconnection is driven by the "connectionLost"
     * and "loginError" events, not by this callback.
     */
    @Override
    public void onDisconnected() {
        SmartfoxService.stopPing();
        SmartfoxService.close();
    }

    /**
     * Every SmartFox event arrives here. Login and connection events update state directly, and
     * "extensionResponse" is dispatched by its case-sensitive cmd; unknown types and commands are
     * ignored.
     */
    @Override
    public void onMessage(BaseEvent event) {
        SFSObject params;
        String cmd;
        String sessionKey;
        String encryptedMessage;
        Log.d(TAG, "onMessage: " + event.getType());
        String type = event.getType();
        // The server sends sfskey encrypted with the user's private key. The decrypted session key
        // is what processChat and processSyncChat use for message content, so chat decryption
        // depends on this step having run.
        if (type.equals("login")) {
            isLogin = true;
            try {
                SFSObject sfsObject = (SFSObject) event.getArguments().get("data");
                encryptedMessage = sfsObject.getUtfString("sfskey");
                sessionKey = SecurityUtils.decryptRC4(ModelMoboChat.getInstance().getPrivateKey(), encryptedMessage);
                ModelMoboChat.getInstance().setSfsKey(sessionKey);
            } catch (Exception e) {
                Log.e(TAG, "LOGIN Error: " + e.getMessage());
            }

            // Runs even if key decryption failed, so the UI shows a completed connection either
            // way. This call sleeps 1.5 seconds on the event thread.
            updateLayoutConnectionDone();
            // Resetting the delay makes the next connection loss start its backoff at 1000 ms
            // again.
            reconnectDelay = 0;
            if (ModelMoboChat.getInstance().isPause()) {
                ModelMoboChat.getInstance().setPause(false);
            }
        } else if (type.equals("connectionLost")) {
            isLogin = false;
            // Retries only if the app is not paused; see updateLayoutConnectionLost.
            updateLayoutConnectionLost();
        } else if (type.equals("connectionAttemptHttp")) {
            // Nothing to do while an HTTP connection is attempted
        } else if (type.equals("loginError")) {
            isLogin = false;
            // Unlike a connection loss, a login error retries immediately through the backoff,
            // whatever the pause state.
            retryConnect();
        } else if (type.equals("extensionResponse")) {
            // Extension responses carry the command name under "cmd" and an SFSObject under
            // "params". Each handler reads its own keys from params.
            Map<String, Object> data = event.getArguments();
            cmd = data.get("cmd").toString();
            params = (SFSObject) data.get("params");

            Log.d(TAG, "EXTENSION_RESPONSE: " + cmd + params.getDump());

            switch (cmd) {
                // <editor-fold> Chat
                case "chat":
                    processChat(params);
                    break;

                case "deliver":
                    processDeliver(params);
                    break;

                case "synchat":
                    processSyncChat(params);
                    break;
                // </editor-fold>

                // <editor-fold> Group
                case "createGroup":
                    processCreateGroup(params);
                    break;

                case "groupAdded":
                    processGroupAdded(params);
                    break;
                case "addUserToGroup":
                    processAddUserToGroup(params);
                    break;

                case "userJoinGroup":
                    processUserJoinGroup(params);
                    break;

                case "leaveGroup":
                    processLeaveGroup(params);
                    break;

                case "userLeaveGroup":
                    processUserLeaveGroup(params);
                    break;

                case "changeGroupInfo":
                    processChangeGroupInfo(params);
                    break;

                case "groupInfoChanged":
                    processGroupInfoChanged(params);
                    break;
                // </editor-fold>

                // <editor-fold> Friend
                case "OnlFriend":
                    processOnlineFriend(params);
                    break;
                case "OffFriend":
                    processOfflineFriend(params);
                    break;
                case "InviteFriend":
                    processInviteFriend(params);
                    break;
                case "AcceptFriend":
                    processAcceptFriend(params);
                    break;
                case "RemoveFriend":
                    processRemoveFriend(params);
                    break;
                // </editor-fold>

                case "deletemessage":
                    processDeleteMessage(params);
                    break;

                case "pingOK":
                    processPingOk();
                    break;

                case "SystemMessage":
                    processSystemMessage(params);
                    break;
            }
        }
    }

    /**
     * Deletes system-stream messages. Type 1 clears them all and hides the admin conversation. Any
     * other type deletes the comma-separated chat ids in cid. If nothing remains, the admin
     * conversation is hidden. Otherwise the newest remaining message is marked last. The recent
     * list gets true when the stream is empty and false when messages remain.
     */
    private void processDeleteMessage(SFSObject params) {
        params.getUtfString("groupId");
        int type = params.getInt("type");
        DBModelMoboAdmin dbMoboAdmin;
        if (type == 1) {
            params.getLong("time").longValue();
            DatabaseService.deleteAllMoboMessage();
            dbMoboAdmin = DatabaseService.getMoboAdmin();
            if (dbMoboAdmin != null) {
                dbMoboAdmin.setIsShown(0);
                DatabaseService.addOrUpdateMoboAdmin(dbMoboAdmin);
                if (ModelMoboChat.getInstance().isRecentChatVisible()) {
                    GameListChatView.removeAdminChats(true);
                }
                if (ModelMoboChat.getInstance().isAssistantMoboVisible()) {
                    LayerMenuChatAssistantMobo.updateDeleteAllMessage(false);
                }
            }

        } else {
            String cid = params.getUtfString("cid");
            // Example: cid "x,y" deletes the two messages with chat ids x and y in one call.
            List<String> listCids = Arrays.asList(cid.split(","));
            DatabaseService.deleteMoboMessageByListCid(listCids);
            DBModelMoboMessage dbMoboMessage = DatabaseService.getNewestMoboMessage();
            if (dbMoboMessage == null) {
                dbMoboAdmin = DatabaseService.getMoboAdmin();
                if (dbMoboAdmin != null) {
                    dbMoboAdmin.setIsShown(0);
                    DatabaseService.addOrUpdateMoboAdmin(dbMoboAdmin);
                    if (ModelMoboChat.getInstance().isRecentChatVisible()) {
                        GameListChatView.removeAdminChats(true);
                    }
                    if (ModelMoboChat.getInstance().isAssistantMoboVisible()) {
                        LayerMenuChatAssistantMobo.updateDeleteAllMessage(false);
                    }
                }
            } else {
                // The newest remaining message receives isLast 1, because the deleted one may have
                // held that mark.
                dbMoboMessage.setIsLast(1);
                DatabaseService.addOrUpdateMoboMessage(dbMoboMessage);
                if (ModelMoboChat.getInstance().isRecentChatVisible()) {
                    GameListChatView.removeAdminChats(false);
                }
                if (ModelMoboChat.getInstance().isAssistantMoboVisible()) {
                    LayerMenuChatAssistantMobo.updateDeleteAllMessage(false);
                }
            }
        }
    }

    /**
     * Decrypts an incoming chat with the session key from login, parses it into ModelChatMessage
     * and URL-decodes the text. Support-room messages go to implementSupportChat with isGroup 0.
     * Other rooms are classified by ChatUtils.checkIsGroup: 1 goes to implementGroupChat, anything
     * else to implementSingleChat. If classification fails, the message is only logged.
     */
    private void processChat(SFSObject params) {
        try {
            String message = params.getUtfString("content");
            String contentJson = SecurityUtils.decryptRC4(ModelMoboChat.getInstance().getSfsKey(), message);
            String sender = params.getUtfString("from");
            final ModelChatMessage chatMess = new ModelChatMessage();
            chatMess.setContent(vn.lanbevan.sdk.lib.Message.GSON.fromJson(contentJson, ModelChatContent.class));
            chatMess.setFrom(sender);
            if (chatMess.getContent() != null) {
                if (chatMess.getContent().getMessage() != null) {
                    // Text is sent URL-encoded. Example: "hi+there%21" decodes to "hi there!". A
                    // null message (media) skips decoding and is treated as media further on.
                    String decodedMessage = URLDecoder.decode(chatMess.getContent().getMessage(), "UTF-8");
                    chatMess.getContent().setMessage(decodedMessage);
                }
                String supportGroupId = ChatUtils.genGroupId(ModelMoboUserInfo.getInstance().getUserId(), ModelMoboChat.getInstance().getModelSupportUser().getUserId());
                // A null room id throws here and is logged by the catch, so the message is
                // dropped.
                if (chatMess.getContent().getRoomId().equals(supportGroupId)) {
                    implementSupportChat(chatMess, 0);
                } else {
                    ChatUtils.checkIsGroup(chatMess.getContent().getRoomId(), new ResultListener<Integer>() {
                        @Override
                        public void onFail(String errorMessage) {
                            Log.e(TAG, "checkIsGroup Error: " + errorMessage);
                        }

                        @Override
                        public void onSuccess(Integer isGroup) {
                            if (isGroup == 1) {
                                implementGroupChat(chatMess, 1);
                            } else {
                                implementSingleChat(chatMess, 0);
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "processChat Error: " + e.getMessage());
        }
    }

    /**
     * Updates the delivery status of a sent message found by cid; unknown cids are ignored. code
     * -1 gives status -2, and any other code except 1 gives -1. With code 1, issend 0, 1 and 2
     * give statuses 1, 2 and 0. Example: code 1 with issend 1 stores 2. Code 1 with another issend
     * keeps the old status but still saves and refreshes.
     */
    private void processDeliver(SFSObject params) {
        try {
            int code = params.getInt("code");

            int isSend = params.getInt("issend");

            String cid = params.getUtfString("cid");
            DBModelChatMessage dbChat = DatabaseService.getChatMessageByCID(cid);
            if (dbChat != null) {
                if (code == -1) {
                    dbChat.setStatus(-2);
                } else if (code != 1) {
                    dbChat.setStatus(-1);
                } else if (code == 1) {
                    if (isSend == 0) {
                        dbChat.setStatus(1);
                    } else if (isSend == 1) {
                        dbChat.setStatus(2);
                    } else if (isSend == 2) {
                        dbChat.setStatus(0);
                    }
                }
                DatabaseService.addOrUpdateChatMessage(dbChat);
                if (ModelMoboChat.getInstance().isChatVisible()) {
                    LayerMenuChatComposeChat.updateSentStatus(cid);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "processDeliver Error: " + e.getMessage());
        }
    }

    /**
     * Handles a copy of a message synced from the server. Its content is decrypted like
     * processChat, but the sender is set to the own user id. The parsed object is registered in
     * syncedMessages so the storing method gives it 0 instead of 1. Routing matches processChat.
     */
    private void processSyncChat(SFSObject params) {
        try {
            String message = params.getUtfString("content");
            String contentJson = SecurityUtils.decryptRC4(ModelMoboChat.getInstance().getSfsKey(), message);
            params.getInt("issend").intValue();
            final ModelChatMessage chatMess = new ModelChatMessage();
            chatMess.setContent(vn.lanbevan.sdk.lib.Message.GSON.fromJson(contentJson, ModelChatContent.class));
            if (chatMess.getContent() != null) {
                // The marker is added before routing, because implementSupportChat, chatSingle and
                // chatGroup each call syncedMessages.remove on this same instance.
                syncedMessages.add(chatMess);
                if (chatMess.getContent().getMessage() != null) {
                    String decodedMessage = URLDecoder.decode(chatMess.getContent().getMessage(), "UTF-8");
                    chatMess.getContent().setMessage(decodedMessage);
                }
                // Synced messages are stored as sent by the current user, so the recent entry and
                // notifications treat them as the user's own text.
                chatMess.setFrom(ModelMoboUserInfo.getInstance().getUserId());
                String supportGroupId = ChatUtils.genGroupId(ModelMoboUserInfo.getInstance().getUserId(), ModelMoboChat.getInstance().getModelSupportUser().getUserId());
                if (chatMess.getContent().getRoomId().equals(supportGroupId)) {
                    implementSupportChat(chatMess, 0);
                } else {
                    ChatUtils.checkIsGroup(chatMess.getContent().getRoomId(), new ResultListener<Integer>() {
                        @Override
                        public void onFail(String errorMessage) {
                            Log.e(TAG, "checkIsGroup Error: " + errorMessage);
                            // When classification fails the message is never stored, so its marker
                            // is removed here; otherwise it would stay in the set.
                            syncedMessages.remove(chatMess);
                        }

                        @Override
                        public void onSuccess(Integer isGroup) {
                            if (isGroup == 1) {
                                implementGroupChat(chatMess, 1);
                            } else {
                                implementSingleChat(chatMess, 0);
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "processSyncChat Error: " + e.getMessage());
        }
    }

    private void processChangeGroupInfo(SFSObject params) {
        try {
            params.getInt("result").intValue();
            params.getUtfString("groupId");
        } catch (Exception e) {
            Log.e(TAG, "processChangeGroupInfo Error: " + e.getMessage());
        }
    }

    /**
     * Records a rename or avatar change of a stored group and writes a notice into its chat. A
     * non-empty name takes precedence: when both name and avatar are sent, only the name is
     * handled. The group record is saved after either branch, and also when neither field changed.
     */
    private void processGroupInfoChanged(SFSObject params) {
        try {
            String groupId = params.getUtfString("groupId");
            String groupName = params.getUtfString("name");
            String groupAvatar = params.getUtfString("avatar");
            String changer_id = params.getUtfString("userId");
            DBModelGroupMember dbGroupMember = DatabaseService.getGroupMemberByGroupId(groupId);
            if (dbGroupMember != null) {
                long dbChatTime = System.currentTimeMillis();
                ModelFriend tempFriend = new ModelFriend();
                tempFriend.setId(changer_id);

                Type listFriendType = new TypeToken<List<ModelFriend>>() {
                }.getType();
                List<ModelFriend> friends = vn.lanbevan.sdk.lib.Message.GSON.fromJson(dbGroupMember.getMembers(), listFriendType);
                // The changer is looked up with an id-only ModelFriend. The display name is a
                // non-empty name, else a non-null fullName, else changer_id.
                int userIndex = friends.indexOf(tempFriend);
                ModelFriend user = userIndex >= 0 ? friends.get(userIndex) : tempFriend;
                if (groupName != null && !groupName.isEmpty()) {
                    dbGroupMember.setName(groupName);
                    String name = user.getName() != null && !user.getName().isEmpty() ? user.getName() : user.getFullName() != null ? user.getFullName() : changer_id;
                    String message = "<b>" + name + "</b> " + MoboSDK.getInstance().getActivity().getString(R.string.menu_chat_compose_chat_group_name_changed) + " <b>'" + dbGroupMember.getName() + "'</b>";
                    DBModelChatMessage chatMessage = new DBModelChatMessage(dbChatTime, message, "", groupId, ChatUtils.timeConvert(dbChatTime),
                            ChatUtils.dateConvert(dbChatTime), 1, String.valueOf(dbChatTime), 5, 2);
                    DatabaseService.addOrUpdateChatMessage(chatMessage);
                    // For a rename, the open chat screen also gets the new title in strGroupName,
                    // and the recent list is refreshed from the stored entry.
                    if (ModelMoboChat.getInstance().isChatVisible()) {
                        LayerMenuChatComposeChat.strGroupName = dbGroupMember.getName();
                        LayerMenuChatComposeChat.updateChatReceiver(chatMessage);
                    }
                    if (ModelMoboChat.getInstance().isRecentChatVisible()) {
                        DBModelChatRecent chatRecent = DatabaseService.getChatRecentByGroupId(groupId);
                        GameListChatView.addRecentChat(chatRecent);
                    }
                } else if (groupAvatar != null && !groupAvatar.isEmpty()) {
                    dbGroupMember.setAvatar(groupAvatar);
                    String name = user.getName() != null && !user.getName().isEmpty() ? user.getName() : user.getFullName() != null ? user.getFullName() : changer_id;
                    String message = "<b>" + name + "</b> " + MoboSDK.getInstance().getActivity().getString(R.string.menu_chat_compose_chat_group_avatar_changed);
                    // The stored time argument is dbChatTime + 1, while the time text, date text
                    // and chat id come from dbChatTime. This notice is pushed to the chat screen
                    // without a visibility check.
                    DBModelChatMessage chatMessage = new DBModelChatMessage(dbChatTime + 1, message, "", groupId, ChatUtils.timeConvert(dbChatTime),
                            ChatUtils.dateConvert(dbChatTime), 1, String.valueOf(dbChatTime), 5, 2);
                    DatabaseService.addOrUpdateChatMessage(chatMessage);
                    LayerMenuChatComposeChat.updateChatReceiver(chatMessage);
                }
                DatabaseService.addOrUpdateGroupMember(dbGroupMember);
            }

        } catch (Exception e) {
            Log.e(TAG, "processGroupInfoChanged Error: " + e.getMessage());
        }
    }

    /**
     * Marks a friend online (1) in the stored record, fetching the profile first when it is
     * missing or stale. One UI target is updated: the friend list if visible, else the recent-chat
     * list if visible, else a "LOGIN" broadcast carrying the localized online text.
     */
    private void processOnlineFriend(SFSObject params) {
        try {
            String friendId = params.getUtfString("AUserId");
            DBModelFriend dbFriend = DatabaseService.getFriendById(new Long(friendId));
            if (dbFriend == null || !ModelMoboChat.getInstance().getSessionId().equals(dbFriend.getSessionId())) {
                GameApi.getInstance().getGeneralInfo(friendId, new ResultListener<String>() {
                    @Override
                    public void onFail(String errorMessage) {
                        Log.e(TAG, "getGeneralInfo Error: " + errorMessage);
                    }

                    @Override
                    public void onSuccess(String responseMessage) {
                        try {
                            vn.lanbevan.sdk.lib.Message message = vn.lanbevan.sdk.lib.Message.GSON.fromJson(responseMessage, vn.lanbevan.sdk.lib.Message.class);
                            String encryptedMessage = message.getData().toString();
                            String decryptedMessage = SecurityUtils.decryptRC4(ModelMoboChat.getInstance().getPrivateKey(), encryptedMessage);
                            ModelFriend friend = vn.lanbevan.sdk.lib.Message.GSON.fromJson(decryptedMessage, ModelFriend.class);
                            if (friend != null) {
                                // set online for the user
                                friend.setOnline(1);
                                DBModelFriend dbFriend = new DBModelFriend(new Long(friendId), vn.lanbevan.sdk.lib.Message.GSON.toJson(friend), ModelMoboChat.getInstance().getSessionId());
                                DatabaseService.addOrUpdateFriend(dbFriend);
                                if (ModelMoboChat.getInstance().isListFriendVisible()) {
                                    LayerMenuChatComposeMessage.updateOnlineStatus(friendId, 1);
                                } else if (ModelMoboChat.getInstance().isRecentChatVisible()) {
                                    GameListChatView.updateOnlineStatus(friendId, 1);
                                } else {
                                    String strOnline = MoboSDK.getInstance().getActivity().getResources().getString(R.string.menu_chat_notification_online);
                                    updateNotifyMessage(friendId, strOnline, "LOGIN");
                                }
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "getGeneralInfo Error: " + e.getMessage());
                        }
                    }
                });
            } else {
                // Cached path: only the online field changes, and the record keeps its existing
                // sessionId.
                ModelFriend friend = vn.lanbevan.sdk.lib.Message.GSON.fromJson(dbFriend.getFriend(), ModelFriend.class);
                // set online for the user
                friend.setOnline(1);
                dbFriend.setFriend(vn.lanbevan.sdk.lib.Message.GSON.toJson(friend));
                DatabaseService.addOrUpdateFriend(dbFriend);
                if (ModelMoboChat.getInstance().isListFriendVisible()) {
                    LayerMenuChatComposeMessage.updateOnlineStatus(friendId, 1);
                } else if (ModelMoboChat.getInstance().isRecentChatVisible()) {
                    GameListChatView.updateOnlineStatus(friendId, 1);
                } else {
                    String strOnline = MoboSDK.getInstance().getActivity().getResources().getString(R.string.menu_chat_notification_online);
                    updateNotifyMessage(friendId, strOnline, "LOGIN");
                }

            }
        } catch (Exception e) {
            Log.e(TAG, "processOnlineFriend Error: " + e.getMessage());
        }

    }

    /**
     * Mirror of processOnlineFriend. It stores online 0 and, when neither list is visible,
     * broadcasts a "LOGOUT" notice with the localized offline text.
     */
    private void processOfflineFriend(SFSObject params) {
        try {
            String friendId = params.getUtfString("AUserId");
            DBModelFriend dbFriend = DatabaseService.getFriendById(new Long(friendId));
            if (dbFriend == null || !ModelMoboChat.getInstance().getSessionId().equals(dbFriend.getSessionId())) {
                GameApi.getInstance().getGeneralInfo(friendId, new ResultListener<String>() {
                    @Override
                    public void onFail(String errorMessage) {
                        Log.e(TAG, "getGeneralInfo Error: " + errorMessage);
                    }

                    @Override
                    public void onSuccess(String responseMessage) {
                        try {
                            vn.lanbevan.sdk.lib.Message message = vn.lanbevan.sdk.lib.Message.GSON.fromJson(responseMessage, vn.lanbevan.sdk.lib.Message.class);
                            String encryptedMessage = message.getData().toString();
                            String decryptedMessage = SecurityUtils.decryptRC4(ModelMoboChat.getInstance().getPrivateKey(), encryptedMessage);
                            ModelFriend friend = vn.lanbevan.sdk.lib.Message.GSON.fromJson(decryptedMessage, ModelFriend.class);
                            if (friend != null) {
                                // set offline for the user
                                friend.setOnline(0);
                                DBModelFriend dbFriend = new DBModelFriend(new Long(friendId), vn.lanbevan.sdk.lib.Message.GSON.toJson(friend), ModelMoboChat.getInstance().getSessionId());
                                DatabaseService.addOrUpdateFriend(dbFriend);
                                if (ModelMoboChat.getInstance().isListFriendVisible()) {
                                    LayerMenuChatComposeMessage.updateOnlineStatus(friendId, 0);
                                } else if (ModelMoboChat.getInstance().isRecentChatVisible()) {
                                    GameListChatView.updateOnlineStatus(friendId, 0);
                                } else {
                                    String strOffline = MoboSDK.getInstance().getActivity().getResources().getString(R.string.menu_chat_notification_offline);
                                    updateNotifyMessage(friendId, strOffline, "LOGOUT");
                                }
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "getGeneralInfo Error: " + e.getMessage());
                        }
                    }
                });
            } else {
                ModelFriend friend = vn.lanbevan.sdk.lib.Message.GSON.fromJson(dbFriend.getFriend(), ModelFriend.class);
                // set offline for the user
                friend.setOnline(0);
                dbFriend.setFriend(vn.lanbevan.sdk.lib.Message.GSON.toJson(friend));
                DatabaseService.addOrUpdateFriend(dbFriend);
                if (ModelMoboChat.getInstance().isListFriendVisible()) {
                    LayerMenuChatComposeMessage.updateOnlineStatus(friendId, 0);
                } else if (ModelMoboChat.getInstance().isRecentChatVisible()) {
                    GameListChatView.updateOnlineStatus(friendId, 0);
                } else {
                    String strOffline = MoboSDK.getInstance().getActivity().getResources().getString(R.string.menu_chat_notification_offline);
                    updateNotifyMessage(friendId, strOffline, "LOGOUT");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "processOfflineFriend Error: " + e.getMessage());
        }
    }

    /**
     * A successful ping promotes a LOST or DOING status to the done display, provided
     * SmartfoxService reports a connection. DONE or CLOSE are left as they are.
     */
    private void processPingOk() {
        if (SmartfoxService.isConnected()) {
            if (ModelMoboChat.getInstance().getConnectionStatus() == ChatConstant.CONNECTION_LOST || ModelMoboChat.getInstance().getConnectionStatus() == ChatConstant.CONNECTION_DOING) {
                updateLayoutConnectionDone();
            }
        }
    }

    /**
     * Stores a system message in the admin stream. The admin record is looked up under a fixed id;
     * if none is stored, one is created from the sender fields in the content. The message is
     * saved, the admin's recent entry is updated or created and saved once, and the recent list
     * and admin screen are refreshed when visible.
     */
    private void processSystemMessage(SFSObject params) {
        long senderTime = params.getLong("time");
        String contentJson = params.getUtfString("content");
        ModelChatContent modelCContent = vn.lanbevan.sdk.lib.Message.GSON.fromJson(contentJson, ModelChatContent.class);
        DBModelMoboAdmin dbMoboAdmin = DatabaseService.getMoboAdminById(new Long("2"));
        if (dbMoboAdmin == null) {
            dbMoboAdmin = new DBModelMoboAdmin(modelCContent.getUserId(), modelCContent.getFullname(),
                    modelCContent.getAvatar(), String.valueOf(0), String.valueOf(1),
                    "0", 0, 1);
            DatabaseService.addOrUpdateMoboAdmin(dbMoboAdmin);
        }

        // The stored time text comes from the event's "time" value, while the first argument is
        // the content's own time.
        DBModelMoboMessage dbMessage = new DBModelMoboMessage(modelCContent.getTime(),
                modelCContent.getUserId(), modelCContent.getFullname(), modelCContent.getAvatar(),
                modelCContent.getRoomId(), modelCContent.getMessage(), String.valueOf(senderTime),
                modelCContent.getChatId(), modelCContent.getActivityType(), 1);
        DatabaseService.addOrUpdateMoboMessage(dbMessage);
        DBModelChatRecent dbChatRecent = DatabaseService.getChatRecentByGroupId(dbMoboAdmin.getAdminId());
        if (dbChatRecent != null) {
            dbChatRecent.setLastMessage(dbMessage.getMessage());
            dbChatRecent.setLastTime(modelCContent.getTime());
            dbChatRecent.setLastMessageTime(ChatUtils.timeConvert(modelCContent.getTime()));
            dbChatRecent.setLastMessageDate(ChatUtils.dateConvert(modelCContent.getTime()));
            // Example: isRead 0 becomes 1, so each system message adds one to the stored count on
            // the admin's recent entry.
            dbChatRecent.setIsRead(dbChatRecent.getIsRead() + 1);
        } else {
            dbChatRecent = new DBModelChatRecent(new Long(dbMoboAdmin.getAdminId()), dbMoboAdmin.getAdminId(), modelCContent.getMessage(),
                    ChatUtils.timeConvert(modelCContent.getTime()),
                    ChatUtils.dateConvert(modelCContent.getTime()),
                    modelCContent.getTime(), "", 0, "", 1);
        }
        DatabaseService.addOrUpdateChatRecent(dbChatRecent);
        if (ModelMoboChat.getInstance().isRecentChatVisible()) {
            GameListChatView.addRecentChat(dbChatRecent);
        }

        if (ModelMoboChat.getInstance().isAdminMoboVisible()) {
            LayerMenuChatAdminMobo.updateMoboMessage(dbMessage);
        }
    }

    /**
     * If the app is not paused, the status becomes LOST and only the first visible screen is told.
     * The order is recent chat, chat, group settings, settings, add friend, friend list,
     * assistant, then add-more-friends. A retry follows. While paused, only the status is stored
     * and no retry is scheduled here.
     */
    private void updateLayoutConnectionLost() {
        if (!ModelMoboChat.getInstance().isPause()) {
            ModelMoboChat.getInstance().setConnectionStatus(ChatConstant.CONNECTION_LOST);
            if (ModelMoboChat.getInstance().isRecentChatVisible()) {
                GameListChatView.updateConnectionStatus(ChatConstant.CONNECTION_LOST);
            } else if (ModelMoboChat.getInstance().isChatVisible()) {
                LayerMenuChatComposeChat.updateConnectionStatus(ChatConstant.CONNECTION_LOST);
            } else if (ModelMoboChat.getInstance().isSettingGroupVisible()) {
                LayerMenuChatSettingGroup.updateConnectionStatus(ChatConstant.CONNECTION_LOST);
            } else if (ModelMoboChat.getInstance().isSettingVisible()) {
                LayerMenuChatSetting.updateConnectionStatus(ChatConstant.CONNECTION_LOST);
            } else if (ModelMoboChat.getInstance().isAddFriendVisible()) {
                LayerMenuChatSettingAddFriend.updateConnectionStatus(ChatConstant.CONNECTION_LOST);
            } else if (ModelMoboChat.getInstance().isListFriendVisible()) {
                LayerMenuChatComposeMessage.updateConnectionStatus(ChatConstant.CONNECTION_LOST);
            } else if (ModelMoboChat.getInstance().isAssistantMoboVisible()) {
                LayerMenuChatAssistantMobo.updateConnectionStatus(ChatConstant.CONNECTION_LOST);
            } else if (ModelMoboChat.getInstance().isAddMoreFriendVisible()) {
                LayerMenuChatLocationAndContactlistFriend.updateConnectionStatus(ChatConstant.CONNECTION_LOST);
            }

            retryConnect();

        } else {
            ModelMoboChat.getInstance().setConnectionStatus(ChatConstant.CONNECTION_LOST);
        }
    }

    /**
     * When paused after a normal state (neither DOING nor LOST), the status silently becomes
     * CLOSE. Otherwise DONE is shown on the first visible screen in the same order as
     * updateLayoutConnectionLost. After a 1500 ms pause, CLOSE is shown. Visibility is checked
     * again after the pause, so the second update can reach a different screen.
     */
    private void updateLayoutConnectionDone() {
        if (ModelMoboChat.getInstance().isPause() && ModelMoboChat.getInstance().getConnectionStatus() != ChatConstant.CONNECTION_DOING && ModelMoboChat.getInstance().getConnectionStatus() != ChatConstant.CONNECTION_LOST) {
            ModelMoboChat.getInstance().setConnectionStatus(ChatConstant.CONNECTION_CLOSE);
        } else {
            ModelMoboChat.getInstance().setConnectionStatus(ChatConstant.CONNECTION_DONE);
            if (ModelMoboChat.getInstance().isRecentChatVisible()) {
                GameListChatView.updateConnectionStatus(ChatConstant.CONNECTION_DONE);
            } else if (ModelMoboChat.getInstance().isChatVisible()) {
                LayerMenuChatComposeChat.updateConnectionStatus(ChatConstant.CONNECTION_DONE);
            } else if (ModelMoboChat.getInstance().isSettingGroupVisible()) {
                LayerMenuChatSettingGroup.updateConnectionStatus(ChatConstant.CONNECTION_DONE);
            } else if (ModelMoboChat.getInstance().isSettingVisible()) {
                LayerMenuChatSetting.updateConnectionStatus(ChatConstant.CONNECTION_DONE);
            } else if (ModelMoboChat.getInstance().isAddFriendVisible()) {
                LayerMenuChatSettingAddFriend.updateConnectionStatus(ChatConstant.CONNECTION_DONE);
            } else if (ModelMoboChat.getInstance().isListFriendVisible()) {
                LayerMenuChatComposeMessage.updateConnectionStatus(ChatConstant.CONNECTION_DONE);
            } else if (ModelMoboChat.getInstance().isAssistantMoboVisible()) {
                LayerMenuChatAssistantMobo.updateConnectionStatus(ChatConstant.CONNECTION_DONE);
            } else if (ModelMoboChat.getInstance().isAddMoreFriendVisible()) {
                LayerMenuChatLocationAndContactlistFriend.updateConnectionStatus(ChatConstant.CONNECTION_DONE);
            }

            try {
                // The sleep blocks the calling event thread, so other events wait during these 1.5
                // seconds.
                Thread.sleep(1500);
                ModelMoboChat.getInstance().setConnectionStatus(ChatConstant.CONNECTION_CLOSE);
                if (ModelMoboChat.getInstance().isRecentChatVisible()) {
                    GameListChatView.updateConnectionStatus(ChatConstant.CONNECTION_CLOSE);
                } else if (ModelMoboChat.getInstance().isChatVisible()) {
                    LayerMenuChatComposeChat.updateConnectionStatus(ChatConstant.CONNECTION_CLOSE);
                } else if (ModelMoboChat.getInstance().isSettingGroupVisible()) {
                    LayerMenuChatSettingGroup.updateConnectionStatus(ChatConstant.CONNECTION_CLOSE);
                } else if (ModelMoboChat.getInstance().isSettingVisible()) {
                    LayerMenuChatSetting.updateConnectionStatus(ChatConstant.CONNECTION_CLOSE);
                } else if (ModelMoboChat.getInstance().isAddFriendVisible()) {
                    LayerMenuChatSettingAddFriend.updateConnectionStatus(ChatConstant.CONNECTION_CLOSE);
                } else if (ModelMoboChat.getInstance().isListFriendVisible()) {
                    LayerMenuChatComposeMessage.updateConnectionStatus(ChatConstant.CONNECTION_CLOSE);
                } else if (ModelMoboChat.getInstance().isAssistantMoboVisible()) {
                    LayerMenuChatAssistantMobo.updateConnectionStatus(ChatConstant.CONNECTION_CLOSE);
                } else if (ModelMoboChat.getInstance().isAddMoreFriendVisible()) {
                    LayerMenuChatLocationAndContactlistFriend.updateConnectionStatus(ChatConstant.CONNECTION_CLOSE);
                }
            } catch (Exception e) {
                Log.e(TAG, "Error: " + e.getMessage());
            }
        }

    }

    /**
     * Broadcasts a chat notice for when no chat screen is showing. The intent uses
     * ChatUtils.chatReceiverAction with a JSON extra "message" holding a colored sender label and
     * text, the unread count and the type (CHAT, LOGIN or LOGOUT). A null or empty sender still
     * broadcasts, with an empty string as the extra.
     */
    private static void updateNotifyMessage(String from, String message, String type) {
        try {
            int number = 0;
            String notifyJson = "";
            if (from != null && !from.isEmpty()) {
                ModelFriend friend = ChatUtils.getFriendFromId(from);
                ModelChatMessageFroMeButton model = new ModelChatMessageFroMeButton();

                // Sender label: the localized GM support title when the sender is the support
                // user. Otherwise the friend's non-empty name, else fullName, else "Unknown" when
                // no friend is found.
                message = "<font color='#FF8000'>" + (from.equals(ModelMoboChat.getInstance().getModelSupportUser().getUserId()) ? MoboSDK.getInstance().getActivity().getResources().getString(R.string.menu_chat_gm_support_title) :
                        friend != null ? (friend.getName() != null && !friend.getName().isEmpty()) ? friend.getName() : friend.getFullName() : "Unknown") + ": </font>" + message;
                model.setMessage(message);
                String gmChat = ModelMoboChat.getInstance().getNumberOfGMChat();
                String mess = ModelMoboChat.getInstance().getNumberOfChat();
                // The count comes from the chat counter, and only when both counters are numeric.
                // Example: "5" with a GM value of "2" gives 5. "-3" is clamped to 0, and a
                // non-numeric GM value leaves 0. In both of those cases the payload number is "0".
                if (ChatUtils.isStringNumeric(gmChat) && (ChatUtils.isStringNumeric(mess))) {
                    number = Integer.parseInt(mess);
                    if (number < 0) {
                        number = 0;
                    }
                }

                if (number > 0) {
                    model.setNumber(String.valueOf(number));
                } else {
                    model.setNumber(NON_UNREAD_MESSAGE);
                }
                model.setType(type);
                notifyJson = vn.lanbevan.sdk.lib.Message.GSON.toJson(model);
            }
            Intent intent = new Intent();
            intent.setAction(ChatUtils.chatReceiverAction);
            intent.putExtra("message", notifyJson);

            MoboSDK.getInstance().getActivity().sendBroadcast(intent);
        } catch (Exception e) {
            Log.e(TAG, "updateNotifyMessage Error: " + e.getMessage());
        }
    }

    /** A group message whose sender's details could not be had: the sender's id stands as its name. */
    private void chatGroupFromUnknownSender(ModelChatMessage mcm, int isGroup) {
        // The id is passed as the second constructor argument, which chatGroup reads as the name,
        // so the id appears in the preview and in the sender header.
        chatGroup(mcm, isGroup, new ModelFriend(mcm.getFrom(), mcm.getFrom(), null, null));
    }

    /**
     * Stores a group message and updates its recent entry. The preview is "name: text", with text
     * cut to 40 characters. The unread counts go up unless this room is open. The message is then
     * shown on the open chat screen, with a sender header when needed. Otherwise it goes to the
     * recent list and badge, or to a broadcast notice. The message is saved before the UI update
     * and the recent entry last.
     */
    private void chatGroup(ModelChatMessage mcm, int isGroup, ModelFriend friend) {
        try {
            // The marker is removed once at the start. Its result affects only text messages;
            // media messages use fixed values.
            boolean synced = syncedMessages.remove(mcm);
            String strMess;
            DBModelChatMessage chatMessage;

            long time = System.currentTimeMillis();
            String name = null;
            if (friend.getName() != null && !friend.getName().isEmpty()) {
                name = friend.getName();
            } else {
                name = friend.getFullName();
            }
            // A null text marks a media message. It is stored with empty text and the values 6 and
            // 2, and its preview uses the localized multimedia label after the sender name.
            if (mcm.getContent().getMessage() == null) {
                strMess = "<font color=#302C29>" + name + "</font>: " + MoboSDK.getInstance().getActivity().getResources().getString(R.string.menu_chat_compose_recent_multi_media_message);
                chatMessage = new DBModelChatMessage(time, "", mcm.getFrom(), mcm.getContent().getRoomId(), ChatUtils.timeConvert(time),
                        ChatUtils.dateConvert(time), isGroup, mcm.getContent().getChatId(), 6, 2);
            } else {
                // Example: a 45-character text is previewed as its first 40 characters plus "...".
                // A text of exactly 40 characters is kept whole.
                strMess = "<font color=#302C29>" + name + "</font>: " + (mcm.getContent().getMessage().length() > 40 ? mcm.getContent().getMessage().substring(0, 40) + "..." : mcm.getContent().getMessage());
                chatMessage = new DBModelChatMessage(time, mcm.getContent().getMessage(), mcm.getFrom(), mcm.getContent().getRoomId(), ChatUtils.timeConvert(time),
                        ChatUtils.dateConvert(time), isGroup, mcm.getContent().getChatId(), synced ? 0 : 1, 1);
            }

            DBModelChatRecent chatRecent = DatabaseService.getChatRecentByGroupId(mcm.getContent().getRoomId());
            if (chatRecent != null) {
                chatRecent.setLastTime(time);
                chatRecent.setLastMessage(strMess);
                chatRecent.setLastMessageTime(ChatUtils.timeConvert(time));
                chatRecent.setLastMessageDate(ChatUtils.dateConvert(time));

            } else {
                // Without a recent entry, the group record supplies the group id. If that record
                // is missing, the catch logs the exception and the message is not saved, since
                // saving comes later.
                DBModelGroupMember dbGroupMember = DatabaseService.getGroupMemberByGroupId(mcm.getContent().getRoomId());
                chatRecent = new DBModelChatRecent(time, dbGroupMember.getGroupId(), strMess,
                        ChatUtils.timeConvert(time), ChatUtils.dateConvert(time),
                        time, "", 0, "", 0);
            }

            // update unread message in recent message
            if (!ModelMoboChat.getInstance().isChatVisible() || !mcm.getContent().getRoomId().equals(LayerMenuChatComposeChat.strGroupID)) {

                // A stored -1 is treated like 0. Example: -1 becomes 1, 0 becomes 1 and 3 becomes
                // 4.
                if (chatRecent.getIsRead() == -1) {
                    chatRecent.setIsRead(chatRecent.getIsRead() + 2);
                } else {
                    chatRecent.setIsRead(chatRecent.getIsRead() + 1);
                }
                // The global chat counter is stored as text. Null or empty restarts at "1", and
                // "7" becomes "8". Non-numeric text throws into the catch before the message is
                // saved.
                String chatCount = ModelMoboChat.getInstance().getNumberOfChat();
                if (chatCount != null && !chatCount.isEmpty()) {
                    int iChat = Integer.parseInt(ModelMoboChat.getInstance().getNumberOfChat()) + 1;
                    ModelMoboChat.getInstance().updateNumberOfChat(String.valueOf(iChat));
                } else {
                    ModelMoboChat.getInstance().updateNumberOfChat("1");
                }

            }
            DatabaseService.addOrUpdateChatMessage(chatMessage);
            if (ModelMoboChat.getInstance().isChatVisible()) {
                if (mcm.getContent().getRoomId().equals(LayerMenuChatComposeChat.strGroupID)) {

                    // The sender header is handled only for type 1 (text) and type 6 (media). A
                    // synced text message, built with 0, instead resets the per-room sender map,
                    // so the next received message shows a header again.
                    if (chatMessage.getType() == 1 || chatMessage.getType() == 6) {
                        updatePersonNameProcess(mcm, friend);
                    } else {
                        ModelMoboChat.getInstance().setNameMessageData(new HashMap<String, String>());
                    }
                    LayerMenuChatComposeChat.updateChatReceiver(chatMessage);
                }
            } else {
                // When the chat main view is visible, the recent list (if shown) and the badge are
                // refreshed. Otherwise a CHAT broadcast carries the full message text, not the
                // 40-character preview; for media that text is "".
                if (ModelMoboChat.getInstance().isChatMainVisible()) {
                    if (ModelMoboChat.getInstance().isRecentChatVisible()) {
                        GameListChatView.addRecentChat(chatRecent);
                    }
                    LayerGameList.refreshChatNotificationAsync();
                } else {
                    updateNotifyMessage(chatMessage.getFromUserId(), chatMessage.getMessage(), "CHAT");
                }

            }
            DatabaseService.addOrUpdateChatRecent(chatRecent);
        } catch (Exception e) {
            Log.e(TAG, "implementGroupChat Error: " + e.getMessage());
        }
    }

    /**
     * One-to-one counterpart of chatGroup. The preview has no sender prefix, media uses the
     * single-media label, and a new recent entry stores the sender id. There is no sender header.
     * Here the recent entry is saved before the UI update and the message last, so a failure in
     * the UI step leaves the message unsaved.
     */
    private void chatSingle(ModelChatMessage mcm, int isGroup) {
        try {
            boolean synced = syncedMessages.remove(mcm);
            String strMess;
            DBModelChatMessage chatMessage;
            long time = System.currentTimeMillis();
            if (mcm.getContent().getMessage() == null) {
                chatMessage = new DBModelChatMessage(time, "", mcm.getFrom(), mcm.getContent().getRoomId(), ChatUtils.timeConvert(time),
                        ChatUtils.dateConvert(time), isGroup, mcm.getContent().getChatId(), 6, 2);
                strMess = MoboSDK.getInstance().getActivity().getResources().getString(R.string.menu_chat_compose_recent_single_media_message);
            } else {
                chatMessage = new DBModelChatMessage(time, mcm.getContent().getMessage(), mcm.getFrom(), mcm.getContent().getRoomId(), ChatUtils.timeConvert(time),
                        ChatUtils.dateConvert(time), isGroup, mcm.getContent().getChatId(), synced ? 0 : 1, 1);

                strMess = (mcm.getContent().getMessage().length() > 40 ? mcm.getContent().getMessage().substring(0, 40) + "..." : mcm.getContent().getMessage());
            }

            DBModelChatRecent chatRecent = DatabaseService.getChatRecentByGroupId(mcm.getContent().getRoomId());
            if (chatRecent != null) {
                chatRecent.setLastTime(time);
                chatRecent.setLastMessage(strMess);
                chatRecent.setLastMessageTime(ChatUtils.timeConvert(time));
                chatRecent.setLastMessageDate(ChatUtils.dateConvert(time));
            } else {
                // The group record must exist for a conversation without a recent entry; a null
                // record throws into the catch and nothing is saved.
                DBModelGroupMember dbGroupMember = DatabaseService.getGroupMemberByGroupId(mcm.getContent().getRoomId());
                chatRecent = new DBModelChatRecent(time, dbGroupMember.getGroupId(), strMess,
                        ChatUtils.timeConvert(time), ChatUtils.dateConvert(time),
                        time, "", 0, mcm.getFrom(), 0);
            }

            // update unread message in recent message
            if (!ModelMoboChat.getInstance().isChatVisible() || !mcm.getContent().getRoomId().equals(LayerMenuChatComposeChat.strGroupID)) {

                if (chatRecent.getIsRead() == -1) {
                    chatRecent.setIsRead(chatRecent.getIsRead() + 2);
                } else {
                    chatRecent.setIsRead(chatRecent.getIsRead() + 1);
                }
                String chatCount = ModelMoboChat.getInstance().getNumberOfChat();
                if (chatCount != null && !chatCount.isEmpty()) {
                    int iChat = Integer.parseInt(ModelMoboChat.getInstance().getNumberOfChat()) + 1;
                    ModelMoboChat.getInstance().updateNumberOfChat(String.valueOf(iChat));
                } else {
                    ModelMoboChat.getInstance().updateNumberOfChat("1");
                }
            }
            DatabaseService.addOrUpdateChatRecent(chatRecent);
            if (ModelMoboChat.getInstance().isChatVisible()) {
                if (mcm.getContent().getRoomId().equals(LayerMenuChatComposeChat.strGroupID)) {
                    LayerMenuChatComposeChat.updateChatReceiver(chatMessage);
                }
            } else {
                if (ModelMoboChat.getInstance().isChatMainVisible()) {
                    if (ModelMoboChat.getInstance().isRecentChatVisible()) {
                        GameListChatView.addRecentChat(chatRecent);
                    }
                    LayerGameList.refreshChatNotificationAsync();
                } else {
                    updateNotifyMessage(chatMessage.getFromUserId(), chatMessage.getMessage(), "CHAT");
                }

            }
            DatabaseService.addOrUpdateChatMessage(chatMessage);
        } catch (Exception e) {
            Log.e(TAG, "chatSingle Error: " + e.getMessage());
        }
    }

    /**
     * Shows a sender-name row before a group message when the sender differs from the previous one
     * in the same room. The last sender id per room is kept in ModelMoboChat's shared map. The row
     * is a type-2 DBModelChatMessage that is pushed to the screen but not stored. Example:
     * messages from A, A, then B produce name rows before the first A and before B.
     */
    private void updatePersonNameProcess(ModelChatMessage mcm, ModelFriend friend) {
        try {
            String roomId = mcm.getContent().getRoomId();
            HashMap<String, String> lastSenderByRoom = ModelMoboChat.getInstance().getNameMessageData();
            if (!mcm.getFrom().equals(lastSenderByRoom.get(roomId))) {
                lastSenderByRoom.put(roomId, mcm.getFrom());
                DBModelChatMessage dbMessageName = new DBModelChatMessage();
                dbMessageName.setMessage((friend.getName()) != null && !"".equals(friend.getName()) ? friend.getName() : friend.getFullName());
                dbMessageName.setType(2);
                dbMessageName.setGroupId(roomId);
                LayerMenuChatComposeChat.updateChatReceiver(dbMessageName);
            }
        } catch (Exception e) {
            Log.e(TAG, "updatePersonNameProcess Error: " + e.getMessage());
        }

    }
}
