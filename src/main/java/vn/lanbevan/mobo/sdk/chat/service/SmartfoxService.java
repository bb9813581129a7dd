/*
 * Static entry point for the SmartFox chat session: it resolves the server address, connects, logs
 * in, keeps the session alive with a ping timer, syncs account data after login, and sends chat
 * and group requests. One SmartfoxClient and its SmartfoxMessageHandler are held in static fields
 * and shared by every method. connectSmartfox fetches the address, ping interval and service id
 * through GameApi when they are not stored, then calls connectAndLogin, which closes any old
 * client before connecting again. Once the client reports success, the code runs login, then
 * doPing, then the REST follow-up calls. Every request builder goes through sendExtensionRequest,
 * which does nothing when there is no client.
 */
package vn.lanbevan.mobo.sdk.chat.service;

import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSDataType;
import com.smartfoxserver.v2.entities.data.SFSDataWrapper;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.IRequest;
import sfs2x.client.requests.LoginRequest;

import vn.lanbevan.mobo.model.ModelMoboUserInfo;
import vn.lanbevan.mobo.model.ServerResponse;
import vn.lanbevan.mobo.model.UserServerInfo;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.sdk.chat.db.DatabaseService;
import vn.lanbevan.mobo.sdk.chat.db.model.DBModelChatRecent;
import vn.lanbevan.mobo.sdk.chat.db.model.DBModelMoboAdmin;
import vn.lanbevan.mobo.sdk.chat.db.model.DBModelMoboMessage;
import vn.lanbevan.mobo.sdk.chat.model.ModelChatContent;
import vn.lanbevan.mobo.sdk.chat.model.ModelFriendIdList;
import vn.lanbevan.mobo.sdk.chat.model.ModelMoboChat;
import vn.lanbevan.mobo.sdk.chat.model.ModelMoboMessage;
import vn.lanbevan.mobo.sdk.chat.model.ModelSystemConversation;
import vn.lanbevan.mobo.sdk.chat.utils.ChatUtils;
import vn.lanbevan.mobo.util.PhoneInformation;
import vn.lanbevan.mobo.util.GameApi;
import vn.lanbevan.mobo.util.PreferenceStore;
import vn.lanbevan.sdk.lib.Message;
import vn.lanbevan.sdk.lib.ResultListener;
import vn.lanbevan.sdk.lib.SecurityUtils;

/**
 * This class provides APIs to connect smartfox
 *
 */
public class SmartfoxService {

    /**
     * Interval in milliseconds, used both as the first delay and as the period of the ping timer.
     * It is set from the user info fetched in connectSmartfox, and while it stays 0 doPing
     * schedules nothing.
     */
    public static long pingTimeStep = 0;
    private static final String TAG = "SmartfoxService";
    /**
     * The single running ping timer, or null when no ping is scheduled.
     */
    private static Timer timerPing;
    /**
     * The shared client. It is null before the first connect and after close, which is the state
     * isConnected and sendExtensionRequest test.
     */
    private static SmartfoxClient smartfoxClient;
    /**
     * Listener wired into the client; created together with the client in connect.
     */
    private static SmartfoxMessageHandler messageHandler;

    /**
     * Joins the user ids with semicolons, then drops the trailing one: ["a","b"] becomes "a;b;"
     * and then "a;b". A random request_id tags each call.
     */
    public static void addUserToGroup(String groupId, List<String> userIdList) {
        String userIds = "";
        Iterator<String> i = userIdList.iterator();
        while (i.hasNext()) {
            userIds = userIds.concat(i.next() + ";");
        }

        userIds = userIds.substring(0, userIds.length() - 1);

        ISFSObject rqParams = new SFSObject();
        rqParams.put("groupId", new SFSDataWrapper(SFSDataType.UTF_STRING, groupId));
        rqParams.put("userIds", new SFSDataWrapper(SFSDataType.UTF_STRING, userIds));
        rqParams.put("request_id", new SFSDataWrapper(SFSDataType.UTF_STRING, UUID.randomUUID().toString()));
        sendExtensionRequest("addUserToGroup", rqParams);
    }

    public static void changeGroupInfo(String groupId, String name) {
        ISFSObject rqParams = new SFSObject();

        rqParams.put("groupId", new SFSDataWrapper(SFSDataType.UTF_STRING, groupId));
        // The name field is added only when the name is non-empty. Passing null or an empty string
        // sends the request with just the group id and request fields.
        if (name != null && !name.isEmpty()) {
            rqParams.put("name", new SFSDataWrapper(SFSDataType.UTF_STRING, name));
        }
        sendExtensionRequest("changeGroupInfo", rqParams);
    }

    /**
     * Stops the ping before disconnecting so the timer stops sending to this client. It then drops
     * the client so the next connect builds a new client and handler.
     */
    public static void close() {
        if (smartfoxClient != null) {
            stopPing();
            smartfoxClient.disconnect();
            smartfoxClient = null;
        }
    }

    /**
     * The listener is used only when a new client is created. If a client already exists, its old
     * handler stays in place and this listener is ignored.
     */
    public static void connect(final ResultListener<String> listener) {
        try {
            if (smartfoxClient == null) {
                messageHandler = new SmartfoxMessageHandler(listener);
                smartfoxClient = new SmartfoxClient(messageHandler);
            }

            String ip = ModelMoboChat.getInstance().getSmartfoxIp();
            // A stored port that is not a number makes parseInt throw. The catch below logs it and
            // no connection is attempted.
            int port = Integer.parseInt(ModelMoboChat.getInstance().getSmartfoxPort());
            smartfoxClient.connect(ip, port);
        } catch (Exception e) {
            Log.e(TAG, "connect Error: " + e.getMessage());
        }
    }

    public static void connectAndLogin() {
        // Closing first guarantees that connect builds a fresh client wired to this listener.
        close();
        connect(new ResultListener<String>() {

            @Override
            public void onFail(String reasonError) {
                // A failed connection tears down the client so the next attempt starts clean.
                close();
            }

            @Override
            public void onSuccess(String data) {

                // Login is sent before the ping starts. doPing schedules only if the client is
                // connected and pingTimeStep is non-zero.
                login();

                doPing();

                // Every successful connection gets a new random session id.
                ModelMoboChat.getInstance().updateSessionId(UUID.randomUUID().toString());

                // delete database when switch account
                String oldChatUserid = ModelMoboChat.getInstance()
                        .getCurrentChatUserId();

                // Local chat data belongs to one account. If no chat user is stored, or the stored
                // one differs from the current user, the DAO data is cleared, both chat counters
                // and the upload-contact flag are reset to "0", and the current user is recorded.
                // A matching user keeps its data.
                if (oldChatUserid == null) {
                    MoboSDK.getInstance().getDaoSession().clearData();
                    ModelMoboChat.getInstance().updateNumberOfChat("0");
                    ModelMoboChat.getInstance().updateNumberOfGMChat("0");
                    ModelMoboChat.getInstance().updateCurrentChatUserId(
                            ModelMoboUserInfo.getInstance().getUserId());
                    ModelMoboChat.getInstance().updateUploadContact("0");
                } else if (!oldChatUserid.equals(ModelMoboUserInfo.getInstance().getUserId())) {
                    MoboSDK.getInstance().getDaoSession().clearData();
                    ModelMoboChat.getInstance().updateNumberOfChat("0");
                    ModelMoboChat.getInstance().updateNumberOfGMChat("0");
                    ModelMoboChat.getInstance().updateCurrentChatUserId(
                            ModelMoboUserInfo.getInstance().getUserId());
                    ModelMoboChat.getInstance().updateUploadContact("0");

                }

                try {
                    int languageId = PreferenceStore.getInstance().getIntegerOrZero(
                            "mobo_language");

                    // Sends the stored language preference to the server. The system-conversation
                    // and friend-list syncs run only if that call answers with code "1".
                    GameApi.getInstance().updateUserInfo(languageId, new ResultListener<String>() {

                        @Override
                        public void onFail(String error) {
                            Log.e(TAG, "updateUserInfo onFail: " + error);
                        }

                        @Override
                        public void onSuccess(String result) {

                            ServerResponse response = Message.GSON.fromJson(result,
                                    ServerResponse.class);

                            // Both follow-up requests are started one after the other without
                            // waiting, so their results may arrive in either order.
                            if ("1".equals(response.getCode())) {
                                try {

                                    GameApi.getInstance().getSystemConversations(new ResultListener<String>() {

                                        @Override
                                        public void onFail(String error) {
                                            Log.e(TAG, "getSystemConversation Error: " + error);
                                        }

                                        @Override
                                        public void onSuccess(String result) {

                                            try {
                                                ServerResponse response = Message.GSON.fromJson(
                                                        result, ServerResponse.class);
                                                String data = response.getData();

                                                // The payload is RC4-encrypted with the chat private
                                                // key. A missing or empty payload skips the sync
                                                // entirely.
                                                if (data != null && !data.isEmpty()) {
                                                    data = SecurityUtils.decryptRC4(ModelMoboChat
                                                            .getInstance().getPrivateKey(), data);
                                                    Type type = new TypeToken<List<ModelSystemConversation>>() {
                                                    }.getType();

                                                    List<ModelSystemConversation> systemConversations = Message.GSON
                                                            .fromJson(data, type);

                                                    if (systemConversations != null) {
                                                        // Each system conversation is written three ways:
                                                        // its admin record marked shown and unread, its
                                                        // message, and a recent-chat row for that admin.
                                                        for (ModelSystemConversation systemConversation : systemConversations) {
                                                            DBModelMoboAdmin dbModelMoboAdmin = systemConversation
                                                                    .getMoboAdmin();
                                                            dbModelMoboAdmin.setIsShown(1);
                                                            dbModelMoboAdmin.setIsRead(0);
                                                            DatabaseService
                                                                    .addOrUpdateMoboAdmin(dbModelMoboAdmin);

                                                            ModelMoboMessage moboMessage = systemConversation
                                                                    .getMoboMessage();
                                                            // The message content is itself a JSON string
                                                            // holding the time, room, text, chat id and activity
                                                            // type.
                                                            ModelChatContent content = Message.GSON
                                                                    .fromJson(
                                                                            moboMessage
                                                                                    .getContent(),
                                                                            ModelChatContent.class);
                                                            DBModelMoboMessage dbModelMoboMessage = new DBModelMoboMessage(
                                                                    content.getTime(),
                                                                    moboMessage.getUserId(),
                                                                    moboMessage.getFullname(),
                                                                    moboMessage.getAvatar(),
                                                                    content.getRoomId(),
                                                                    content.getMessage(),
                                                                    moboMessage.getTime(),
                                                                    content.getChatId(),
                                                                    content.getActivityType(), 1);
                                                            DatabaseService
                                                                    .addOrUpdateMoboMessage(dbModelMoboMessage);

                                                            // The recent-chat row uses the admin id both as its
                                                            // numeric key and as the conversation id. Its
                                                            // display time and date are both derived from the
                                                            // content time.
                                                            DBModelChatRecent dbChatRecent = new DBModelChatRecent(
                                                                    new Long(
                                                                            dbModelMoboAdmin
                                                                                    .getAdminId()),
                                                                    dbModelMoboAdmin.getAdminId(),
                                                                    content.getMessage(),
                                                                    ChatUtils
                                                                            .timeConvert(Long
                                                                                    .valueOf(content
                                                                                            .getTime())),
                                                                    ChatUtils
                                                                            .dateConvert(Long
                                                                                    .valueOf(content
                                                                                            .getTime())),
                                                                    content.getTime(), "", 0, "",
                                                                    1);

                                                            DatabaseService
                                                                    .addOrUpdateChatRecent(dbChatRecent);

                                                        }
                                                    }

                                                }
                                            } catch (Exception e) {
                                                // A decrypt or parse failure stops the loop at that
                                                // point. Conversations written before the failure
                                                // stay stored.
                                                Log.e(TAG,
                                                        "getSystemConversations Error: "
                                                                + e.getMessage());
                                            }

                                        }
                                    });

                                } catch (Exception e) {
                                    Log.e(TAG,
                                            "getSystemConversation Error: "
                                                    + e.getMessage());
                                }

                                // BEGIN -- GET FRIEND LIST
                                try {

                                    GameApi.getInstance().getFriendIdList(new ResultListener<String>() {

                                        @Override
                                        public void onFail(String error) {
                                            Log.e(TAG, "getFriendIDList Error: " + error);
                                        }

                                        @Override
                                        public void onSuccess(String result) {
                                            try {
                                                ServerResponse response = Message.GSON.fromJson(
                                                        result, ServerResponse.class);
                                                String data = response.getData();

                                                if (data != null && !data.isEmpty()) {
                                                    data = SecurityUtils.decryptRC4(ModelMoboChat
                                                            .getInstance().getPrivateKey(), data);
                                                    ModelFriendIdList friendIds = Message.GSON
                                                            .fromJson(data,
                                                                    ModelFriendIdList.class);

                                                    // Nothing is stored unless a support user is
                                                    // present. The friend id list is replaced only when
                                                    // it has at least one entry, so an empty array keeps
                                                    // the previous list.
                                                    if (friendIds != null
                                                            && friendIds.getModelSupportUser() != null) {
                                                        if (friendIds.getFriends() != null
                                                                && friendIds.getFriends().length > 0) {
                                                            ModelMoboChat
                                                                    .getInstance().setFriendIds(
                                                                    Arrays.asList(friendIds
                                                                            .getFriends()));
                                                        }

                                                        ModelMoboChat
                                                                .getInstance()
                                                                .setModelSupportUser(
                                                                        friendIds.getModelSupportUser());
                                                    }

                                                }
                                            } catch (Exception e) {
                                                Log.e(TAG,
                                                        "getFriendIDList Error: "
                                                                + e.getMessage());
                                            }
                                        }
                                    });

                                } catch (Exception e) {
                                    Log.e(TAG,
                                            "getFriendIDList Error: "
                                                    + e.getMessage());
                                }

                                // END -- GET FRIEND LIST
                            }

                        }

                    });

                } catch (Exception e) {
                    Log.e(TAG, "updateUserInfo Error: "
                            + e.getMessage());
                }

            }
        });
    }

    /**
     * Entry point used by the network receiver. Without a stored IP, or with a non-numeric port,
     * it first asks GameApi for user info, stores the address, media URL, link, service id and
     * ping interval, then connects. Otherwise it connects only when not already connected.
     */
    public static void connectSmartfox() {
        String smartfoxIp = ModelMoboChat.getInstance().getSmartfoxIp();
        String smartfoxPort = ModelMoboChat.getInstance().getSmartfoxPort();

        try {
            // Connect to Smartfox
            if (smartfoxIp == null || smartfoxIp.isEmpty()
                    || !ChatUtils.isStringNumeric(smartfoxPort)) {
                // Call Game API to get user info
                GameApi.getInstance().getUserInfo(new ResultListener<String>() {
                    @Override
                    public void onFail(String reasonError) {
                        Log.e(TAG, "getUserInfo error: " + reasonError);
                    }

                    @Override
                    public void onSuccess(String data) {
                        try {
                            ServerResponse response = Message.GSON.fromJson(data,
                                    ServerResponse.class);
                            // Codes "-10" and "-9" are logged and end the attempt. Any other code
                            // is treated as success and its data is decrypted with the private
                            // key.
                            if ("-10".equals(response.getCode())) {
                                Log.e(TAG, "getUserInfo Error: " + "there's no mobo service id!");
                            } else if ("-9".equals(response.getCode())) {
                                Log.e(TAG, "getUserInfo Error: " + "can't decrypt data");
                            } else {
                                String result = response.getData();
                                String privateKey = ModelMoboChat.getInstance().getPrivateKey();
                                result = SecurityUtils.decryptRC4(privateKey, result);
                                UserServerInfo user = Message.GSON.fromJson(result, UserServerInfo.class);
                                if (user != null) {

                                    ModelMoboChat.getInstance().setMediaURL(user.getMediaUrl());

                                    // The address arrives as host:port, so "h:9933" is stored as
                                    // IP "h" and port "9933". A value without a colon makes
                                    // ipAndPort[1] throw, and the catch below logs it.
                                    String[] ipAndPort = user.getSmartfoxIp().split(":");
                                    ModelMoboChat.getInstance().setSmartfoxIp(ipAndPort[0]);
                                    ModelMoboChat.getInstance().setSmartfoxPort(ipAndPort[1]);
                                    ModelMoboChat.getInstance().setMoboLink(user.getLink());

                                    ModelMoboChat.getInstance().setMoboServiceId(
                                            user.getMoboServiceId());
                                    // This is the only place pingTimeStep is set. The ping
                                    // therefore starts only once user info has been fetched during
                                    // this process.
                                    pingTimeStep = user.getPing();
                                    // login to smartfox
                                    connectAndLogin();
                                } else {
                                    Log.e(TAG, "Get user info error: " + result);
                                }
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "Get user info error: " + e.getMessage());
                        }
                    }
                });
            } else {
                if (!isConnected()) {
                    connectAndLogin();
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "connectSmartfox Error: " + e.getMessage());
        }
    }

    /**
     * Joins the ids the same way as addUserToGroup and creates the group with null content and an
     * empty name. An empty list makes substring throw; that exception is caught and logged, so
     * nothing is sent.
     */
    public static void createGroupChat(List<String> userIdList) {
        try {
            String userIds = "";
            Iterator<String> i = userIdList.iterator();
            while (i.hasNext()) {
                userIds = userIds.concat(i.next() + ";");
            }
            userIds = userIds.substring(0, userIds.length() - 1);

            ISFSObject rqParams = new SFSObject();
            rqParams.put("content", new SFSDataWrapper(SFSDataType.NULL, null));
            rqParams.put("userIds", new SFSDataWrapper(SFSDataType.UTF_STRING, userIds));
            rqParams.put("name", new SFSDataWrapper(SFSDataType.UTF_STRING, ""));
            rqParams.put("request_id",
                    new SFSDataWrapper(SFSDataType.UTF_STRING, UUID.randomUUID().toString()));
            sendExtensionRequest("createGroup", rqParams);
        } catch (Exception e) {
            Log.e(TAG, "createGroupChat Error: " + e.getMessage());
        }
    }

    /**
     * Cancels any earlier timer before scheduling, so repeated calls leave exactly one. The Timer
     * thread sends an empty ping request every pingTimeStep ms starting one interval after the
     * call: 30000 pings 30 s after login and every 30 s after that.
     */
    public static void doPing() {
        if (isConnected() && pingTimeStep != 0) {
            TimerTask timerTask = new TimerTask() {

                @Override
                public void run() {
                    Log.d(TAG, "~> ping");
                    sendExtensionRequest("ping", new SFSObject());
                }
            };
            stopPing();

            timerPing = new Timer();
            timerPing.schedule(timerTask, pingTimeStep, pingTimeStep);

        }
    }

    /**
     * Returns a boxed Boolean that is never null.
     */
    public static Boolean isConnected() {
        return smartfoxClient != null && smartfoxClient.isConnected();
    }

    public static void leaveGroup(String groupId) {
        ISFSObject rqParams = new SFSObject();
        rqParams.put("groupId", new SFSDataWrapper(SFSDataType.UTF_STRING, groupId));
        rqParams.put("request_id",
                new SFSDataWrapper(SFSDataType.UTF_STRING, UUID.randomUUID().toString()));
        sendExtensionRequest("leaveGroup", rqParams);
    }

    /**
     * Logs in with the user id as the name, an empty password and the zone from the client's
     * config. Token, device id, service id and a fixed appId of 1 go as parameters. If no client
     * exists, the resulting exception is logged.
     */
    public static void login() {
        try {
            String token = ModelMoboUserInfo.getInstance().getUserAccessToken();
            String deviceId = PhoneInformation.getInstance().getDeviceId();
            String moboServiceId = ModelMoboChat.getInstance().getMoboServiceId();
            String userId = ModelMoboUserInfo.getInstance().getUserId();

            ISFSObject loginRqParams = new SFSObject();
            loginRqParams.put("token", new SFSDataWrapper(SFSDataType.UTF_STRING, token));
            loginRqParams.put("deviceId", new SFSDataWrapper(SFSDataType.UTF_STRING, deviceId));
            loginRqParams.put("moboServiceId",
                    new SFSDataWrapper(SFSDataType.UTF_STRING, moboServiceId));
            loginRqParams.put("appId", new SFSDataWrapper(SFSDataType.INT, 1));

            IRequest loginRq = new LoginRequest(userId, "", smartfoxClient.getZone(), loginRqParams);
            smartfoxClient.sendMessage(loginRq);
        } catch (Exception e) {
            Log.e(TAG, "login Error: " + e.getMessage());
        }
    }

    private static void sendExtensionRequest(String command, ISFSObject params) {
        // Extension Request
        SmartfoxClient client = smartfoxClient;
        if (client == null) {
            return;
        }
        IRequest extReq = new ExtensionRequest(command, params);
        client.sendMessage(extReq);
    }

    /**
     * Returns the send time as a millisecond string once the request has been handed to the
     * client. Returns null when not connected or when building the request failed.
     */
    public static String sendTextMessage(String message, String to, String chatId)
            throws JSONException {
        if (isConnected()) {
            String time = null;

            try {
                String currentTime = String.valueOf(System.currentTimeMillis());
                JSONObject jsonContent = new JSONObject();
                // Payload keys: R is the recipient, T the send time, M the URL-encoded text and
                // CID the chat id. The JSON is RC4-encrypted with the SmartFox key and sent under
                // content with the sender's user id.
                jsonContent.put("R", to);
                jsonContent.put("T", currentTime);
                jsonContent.put("M", URLEncoder.encode(message, "UTF-8"));
                jsonContent.put("CID", chatId);

                String result = SecurityUtils.encryptRC4(ModelMoboChat.getInstance()
                        .getSfsKey(), jsonContent.toString());

                ISFSObject rqParams = new SFSObject();
                rqParams.put("content", new SFSDataWrapper(SFSDataType.UTF_STRING, result));
                rqParams.put("from",
                        new SFSDataWrapper(SFSDataType.UTF_STRING, ModelMoboUserInfo.getInstance()
                                .getUserId()));

                sendExtensionRequest("chat", rqParams);
                // the time is returned only when the message was sent
                time = currentTime;
            } catch (Exception e) {
                Log.e(TAG, "sendTextMessage Error: " + e.getMessage());
            }

            return time;

        }

        return null;
    }

    /**
     * cancel stops future runs and purge removes cancelled tasks from the queue. Nulling the field
     * lets doPing create a new timer.
     */
    public static void stopPing() {
        if (timerPing != null) {
            timerPing.cancel();
            timerPing.purge();
            timerPing = null;
        }
    }
}
