/*
 * Sends the SDK's game, chat, friend and user commands to a server whose base address comes from
 * the game_api_url string resource, as form-encoded POST requests through HTTPUtils. Each public
 * method fills a Bundle with a "command" name and a JSON "data" payload. The two game-catalog
 * calls only Base64-encode that JSON. The rest encrypt it with encryptRC4, keyed by the chat
 * private key that initPrivateKey stores, and add the access token, so initPrivateKey has to have
 * run first. A private sender picks the endpoint (base, /game, /chat or /friend), and a shared
 * Handler parses each reply before calling the listener.
 */
package vn.lanbevan.mobo.util;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import vn.lanbevan.mobo.model.ModelMoboUserInfo;
import vn.lanbevan.mobo.model.SdkRequestInfo;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.sdk.chat.model.ModelMoboChat;
import vn.lanbevan.sdk.lib.HTTPUtils;
import vn.lanbevan.sdk.lib.ResultListener;
import vn.lanbevan.sdk.lib.SecurityUtils;

public class GameApi {
    private static final String TAG = "GameAPI";
    /**
     * These three URLs and userAgent are built once, when the class first loads, from MoboSDK's
     * current activity and PhoneInformation. The SDK therefore needs its activity set before
     * anything touches GameApi, and later changes to the resource or user agent are not picked up.
     */
    private static final String gameUrl = MoboSDK.getInstance().getActivity().getString(R.string.game_api_url) + "/game";
    private static final String chatUrl = MoboSDK.getInstance().getActivity().getString(R.string.game_api_url) + "/chat";
    private static final String friendUrl = MoboSDK.getInstance().getActivity().getString(R.string.game_api_url) + "/friend";
    /**
     * Lazily created in getInstance. Creating it also builds the Handler field, which ties reply
     * delivery to the creating thread.
     */
    private static GameApi instance = null;

    /**
     * Sent as the "User-agent" header value on every request from all four senders.
     */
    private static final String  userAgent = PhoneInformation.getInstance().getUserAgent() + " | Mobo SDK";

    private GameApi() {

    }

    /**
     * Returns the one shared instance, creating it on the first call. Whichever thread makes that
     * first call decides where replies are delivered (see handler).
     */
    public static GameApi getInstance() {
        if (instance == null) {
            instance = new GameApi();
        }
        return instance;
    }

    /**
     * Posts to the bare game_api_url with no path suffix; the friend, user, location and contact
     * commands use it. On network failure it only forwards the error to the callback, with no
     * dialog, unlike postToGameUrl.
     */
    private void postToApi(Bundle params, final ResultListener<String> callback) {
        Log.d(TAG, "User agent ~> " + userAgent);

        // The body is built as key=value pairs, each followed by "&". For example, command "X" and
        // token "t" give "command=X&token=t&", trailing ampersand included. Pair order follows the
        // Bundle's key set, not necessarily insertion order.
        String bodyContent = "";
        for (String key : params.keySet()) {
            String value = params.getString(key);
            String urlValue = "";
            try {
                // Every value is URL-encoded here. The encrypted "data" values were already
                // encoded by their callers, so they go out encoded twice: a "+" becomes "%2B" and
                // then "%252B". If encoding failed, the key would be sent with an empty value.
                urlValue = URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            bodyContent = bodyContent + key + "=" + urlValue + "&";
        }
        HTTPUtils.sendHttpRequest("User-agent", userAgent, MoboSDK.getInstance().getActivity().getString(R.string.game_api_url),
                bodyContent, "POST", new ResultListener<String>() {
                    @Override
                    public void onFail(String error) {

                        if (callback != null) {
                            callback.onFail(error);
                        }
                    }

                    @Override
                    public void onSuccess(String data) {
                        // With a null callback the reply is dropped unparsed, so neither the error
                        // dialog nor the code "-7" logout handling happens.
                        if (callback != null) {
                            PendingCallback pendingCallback = new PendingCallback();


                            pendingCallback.listener = callback;
                            pendingCallback.firstValue = data;

                            // The reply and its listener travel together in a PendingCallback
                            // through the shared handler. Parsing, any dialog and the listener
                            // call then run on the handler's thread, not the thread HTTPUtils
                            // answers on.
                            Message msg = new Message();
                            msg.obj = pendingCallback;
                            handler.sendMessage(msg);
                        }
                    }
                });
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs GameApi. The first
     * getInstance call must therefore come from a thread with a Looper, or construction throws;
     * usually that is the UI thread, which the dialog below needs.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only the four senders post here, always with a PendingCallback and a non-null
            // listener. The null check just skips any message without one.
            PendingCallback pendingCallback = (PendingCallback) msg.obj;

            if(pendingCallback != null) {
                // The raw body is parsed into the library Message type. A null result means the
                // body could not be read as a reply; the user then sees the raw text in an OK
                // dialog and the listener gets the formatted error text.
                vn.lanbevan.sdk.lib.Message message = vn.lanbevan.sdk.lib.Message.fromJson(pendingCallback.firstValue,
                        vn.lanbevan.sdk.lib.Message.class);
                Activity activity = MoboSDK.getInstance().getActivity();
                if(message == null) {
                    String errorMessage = String.format(activity.getResources().getString(R.string.error_server_data_dialog), pendingCallback.firstValue);
                    GuiManager2.getInstance().showOkDialog(errorMessage, activity.getString(R.string.error_dialog_title),
                            activity.getString(R.string.error_dialog_button));
                    pendingCallback.listener.onFail(errorMessage);
                } else {
                    // The constant comes first, so a null code falls through to onSuccess. Code
                    // "-7" sets the chat logout flag and hands the raw body to onFail. Every other
                    // code, including other error codes, reaches onSuccess, so listeners must
                    // check the code themselves.
                    if("-7".equals(message.getCode())){
                        ModelMoboChat.getInstance().setLogout(true);
                        pendingCallback.listener.onFail(pendingCallback.firstValue);
                    } else {
                        pendingCallback.listener.onSuccess(pendingCallback.firstValue);
                    }
                }
            }
        }
    };

    /**
     * Same body building and reply path as postToApi, but to the /game URL. On network failure it
     * also shows the network error dialog, and does so even when the callback is null.
     */
    private void postToGameUrl(Bundle params, final ResultListener<String> callback) {
        String bodyContent = "";
        for (String key : params.keySet()) {
            String value = params.getString(key);
            String urlValue = "";
            try {
                urlValue = URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            bodyContent = bodyContent + key + "=" + urlValue + "&";
        }

        HTTPUtils.sendHttpRequest("User-agent", userAgent, gameUrl,
                bodyContent, "POST", new ResultListener<String>() {
                    @Override
                    public void onFail(String error) {
                        // Runs before the callback, so the dialog is already up when the caller's
                        // onFail executes.
                        GuiManager2.getInstance().showNetworkError();
                        if (callback != null) {
                            callback.onFail(error);
                        }
                    }

                    @Override
                    public void onSuccess(String data) {
                        if (callback != null) {
                            PendingCallback pendingCallback = new PendingCallback();
                            pendingCallback.listener = callback;
                            pendingCallback.firstValue = data;
                            Message msg = new Message();
                            msg.obj = pendingCallback;
                            handler.sendMessage(msg);
                        }
                    }
                });

    }

    /**
     * Same as postToApi but targets the /chat URL; failures go only to the callback.
     */
    private void postToChatUrl(Bundle params, final ResultListener<String> callback) {
        String bodyContent = "";
        for (String key : params.keySet()) {
            String value = params.getString(key);
            String urlValue = "";
            try {
                urlValue = URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            bodyContent = bodyContent + key + "=" + urlValue + "&";
        }

        HTTPUtils.sendHttpRequest("User-agent", userAgent, chatUrl,
                bodyContent, "POST", new ResultListener<String>() {
                    @Override
                    public void onFail(String error) {
                        if (callback != null) {
                            callback.onFail(error);
                        }
                    }

                    @Override
                    public void onSuccess(String data) {
                        if (callback != null) {
                            PendingCallback pendingCallback = new PendingCallback();
                            pendingCallback.listener = callback;
                            pendingCallback.firstValue = data;
                            Message msg = new Message();
                            msg.obj = pendingCallback;
                            handler.sendMessage(msg);
                        }
                    }
                });

    }

    /**
     * Same as postToApi but targets the /friend URL; failures go only to the callback.
     */
    private void postToFriendUrl(Bundle params, final ResultListener<String> callback) {
        String bodyContent = "";
        for (String key : params.keySet()) {
            String value = params.getString(key);
            String urlValue = "";
            try {
                urlValue = URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            bodyContent = bodyContent + key + "=" + urlValue + "&";
        }

        HTTPUtils.sendHttpRequest("User-agent", userAgent, friendUrl,
                bodyContent, "POST", new ResultListener<String>() {
                    @Override
                    public void onFail(String error) {
                        if (callback != null) {
                            callback.onFail(error);
                        }
                    }

                    @Override
                    public void onSuccess(String data) {
                        if (callback != null) {
                            PendingCallback pendingCallback = new PendingCallback();
                            pendingCallback.listener = callback;
                            pendingCallback.firstValue = data;
                            Message msg = new Message();
                            msg.obj = pendingCallback;
                            handler.sendMessage(msg);
                        }
                    }
                });

    }

    // Chat key: first 10 chars of MD5(Base64(accessToken + userId))
    public void initPrivateKey() {
        // Token and user id are joined with no separator, so token "ab" with id "c" and token "a"
        // with id "bc" yield the same key. The key depends on both values, so it has to be
        // recomputed whenever either changes. The bytes use the platform default charset, and the
        // substring throws if getMD5 returns fewer than 10 characters.
        String hash = SecurityUtils.getMD5(Base64.encodeToString(
                (ModelMoboUserInfo.getInstance().getUserAccessToken() +
                        ModelMoboUserInfo.getInstance().getUserId()).getBytes(),
                Base64.NO_WRAP));
        ModelMoboChat.getInstance().setPrivateKey(hash.substring(0, 10));
    }

    /* SDK direct API */
    public void getGameList(int page, int platform, String resolution, ResultListener<String> callback) {
        // Unlike the chat and friend calls, this payload is not encrypted and carries no token; it
        // is only Base64-encoded.
        Log.d(TAG, "goto api ~~> gameList");
        Bundle params = new Bundle();
        params.putString("command", "G_GAME_LIST_SDK");

        String channel = SdkRequestInfo.getInstance().getChannel();
        // Numbers are inserted bare and strings inside quotes, with no escaping. Page 1, platform
        // 2, resolution "720x1280" and channel "c" give
        // {"page":1,"platform":2,"resolution":"720x1280","channel_id":"c"}. A quote inside
        // resolution or channel would change the JSON structure.
        String data = String.format("{\"page\":%1$s,\"platform\":%2$s,\"resolution\":\"%3$s\",\"channel_id\":\"%4$s\"}",
                page, platform, resolution, channel);
        // NO_WRAP keeps the Base64 text on one line, so no newline ends up inside the form value
        // before postToGameUrl URL-encodes it.
        params.putString("data", Base64.encodeToString(data.getBytes(), Base64.NO_WRAP));
        postToGameUrl(params, callback);
    }

    public void getGameInfo(String gameID, int platform, String resolution, ResultListener<String> callback) {
        Log.d(TAG, "goto api ~~> gameInfo");
        Bundle params = new Bundle();
        params.putString("command", "G_GAME_INFO_SDK");

        String channel = SdkRequestInfo.getInstance().getChannel();

        // Same shape as getGameList, with the page replaced by game_id, which is sent as a quoted
        // string.
        String data = String.format("{\"game_id\":\"%1$s\",\"platform\":%2$s,\"resolution\":\"%3$s\",\"channel_id\":\"%4$s\"}",
                gameID, platform, resolution, channel);
        params.putString("data", Base64.encodeToString(data.getBytes(), Base64.NO_WRAP));
        postToGameUrl(params, callback);
    }

    /**
     * Sets the pattern the encrypted calls share: the JSON is encrypted with the current chat
     * private key, URL-encoded, then sent with the token as a separate plain parameter. The
     * declared Exception lets encryption or encoding failures escape before any request goes out.
     */
    public void getFriendList(int page, int limit, ResultListener<String> callback) throws Exception {
        Log.d(TAG, "goto api ~~> getFriendList");
        Bundle params = new Bundle();
        params.putString("command", "F_FRIEND_LIST");

        String userId = ModelMoboUserInfo.getInstance().getUserId();
        String token = ModelMoboUserInfo.getInstance().getUserAccessToken();
        // Page 2 with limit 20 and user id "u" gives {"id":"u","page":2,"limit":20}. This call
        // names the user "id", while most chat calls use "user_id".
        String data = String.format("{\"id\":\"%1$s\",\"page\":%2$s,\"limit\":%3$s}",
                userId, page, limit);
        // The key is read at call time, so a key refreshed by initPrivateKey applies to every
        // later request.
        String encData = SecurityUtils.encryptRC4(ModelMoboChat.getInstance().getPrivateKey(), data);
        params.putString("data", URLEncoder.encode(encData, "UTF-8"));

        // The token goes as its own parameter next to the encrypted data, not inside it.
        params.putString("token", token);
        postToApi(params, callback);
    }

    public void getFriendSuggest(int page, String latitude, String longitude, int suggestMethod, ResultListener<String> callback) throws Exception {
        Log.d(TAG, "goto api ~~> friendSuggest");
        Bundle params = new Bundle();
        params.putString("command", "F_FRIEND_SUGGEST");

        String userId = ModelMoboUserInfo.getInstance().getUserId();
        String token = ModelMoboUserInfo.getInstance().getUserAccessToken();
        // Latitude and longitude are sent as quoted strings exactly as given. suggestMethod goes
        // into the "sex" field as a bare number.
        String data = String.format("{\"id\":\"%1$s\",\"page\":%2$s,\"latitude\":\"%3$s\",\"longitude\":\"%4$s\",\"sex\":%5$s}",
                userId, page, latitude, longitude, suggestMethod);
        String encData = SecurityUtils.encryptRC4(ModelMoboChat.getInstance().getPrivateKey(), data);
        params.putString("data", URLEncoder.encode(encData, "UTF-8"));

        params.putString("token", token);
        postToApi(params, callback);
    }

    public void updateUserInfo(int language, ResultListener<String> callback) throws Exception {
        Log.d(TAG, "goto api ~~> updateUserInfo");
        Bundle params = new Bundle();
        params.putString("command", "U_UPDATE_USER_INFO");

        String token = ModelMoboUserInfo.getInstance().getUserAccessToken();
        // The payload names no user; language 1 gives {"language":1}, and the caller is identified
        // only by the token parameter.
        String data = String.format("{\"language\":%1$s}",
                language);
        String encData = SecurityUtils.encryptRC4(ModelMoboChat.getInstance().getPrivateKey(), data);
        params.putString("data", URLEncoder.encode(encData, "UTF-8"));

        params.putString("token", token);
        postToApi(params, callback);
    }

    public void getSystemMessages(long time, String cid, ResultListener<String> callback) throws Exception {
        Log.d(TAG, "goto api ~~> getSystemMessages");
        Bundle params = new Bundle();

        params.putString("command", "C_GET_SYSTEM_MESSAGES");
        String userId = ModelMoboUserInfo.getInstance().getUserId();
        String token = ModelMoboUserInfo.getInstance().getUserAccessToken();

        // cid is sent as room_id and time as a bare long, for example time 1000 and cid "5" give
        // {"user_id":"u","room_id":"5","time":1000}.
        String data = String.format("{\"user_id\":\"%1$s\",\"room_id\":\"%2$s\",\"time\":%3$s}",
                userId, cid, time);
        String encData = SecurityUtils.encryptRC4(ModelMoboChat.getInstance().getPrivateKey(), data);
        params.putString("data", URLEncoder.encode(encData, "UTF-8"));

        params.putString("token", token);
        postToChatUrl(params, callback);
    }

    public void getSupportMessages(long time, ResultListener<String> callback) throws Exception {
        Log.d(TAG, "goto api ~~> getSupportMessages");
        Bundle params = new Bundle();

        params.putString("command", "C_GET_SUPPORT_MESSAGES");
        String userId = ModelMoboUserInfo.getInstance().getUserId();
        String token = ModelMoboUserInfo.getInstance().getUserAccessToken();

        // Same time field as getSystemMessages but without a room, since support messages are
        // requested per user only.
        String data = String.format("{\"user_id\":\"%1$s\",\"time\":%2$s}",
                userId, time);
        String encData = SecurityUtils.encryptRC4(ModelMoboChat.getInstance().getPrivateKey(), data);
        params.putString("data", URLEncoder.encode(encData, "UTF-8"));

        params.putString("token", token);
        postToChatUrl(params, callback);
    }

    public void updateLocation(String longitude, String latitude, ResultListener<String> callback) throws Exception {
        Log.d(TAG, "goto api ~~> updateLocation");
        Bundle params = new Bundle();

        // Parameters arrive as longitude then latitude, the reverse of getFriendSuggest, so
        // callers must keep the order straight.
        params.putString("command", "L_LOCATION_UPDATE");
        String userId = ModelMoboUserInfo.getInstance().getUserId();
        String token = ModelMoboUserInfo.getInstance().getUserAccessToken();

        String data = String.format("{\"user_id\":\"%1$s\",\"longitude\":\"%2$s\",\"latitude\":\"%3$s\"}",
                userId, longitude, latitude);
        String encData = SecurityUtils.encryptRC4(ModelMoboChat.getInstance().getPrivateKey(), data);
        params.putString("data", URLEncoder.encode(encData, "UTF-8"));

        params.putString("token", token);
        postToApi(params, callback);
    }

    public void getGroupPageInfo(String cid, ResultListener<String> callback) throws Exception {
        Log.d(TAG, "goto api ~~> getGroupPageInfo");
        Bundle params = new Bundle();
        params.putString("command", "C_GROUP_PAGE_INFO");

        String token = ModelMoboUserInfo.getInstance().getUserAccessToken();

        String data = String.format("{\"room_id\":\"%1$s\"}",
                cid);
        String encData = SecurityUtils.encryptRC4(ModelMoboChat.getInstance().getPrivateKey(), data);
        params.putString("data", URLEncoder.encode(encData, "UTF-8"));

        params.putString("token", token);
        postToChatUrl(params, callback);
    }

    public void getUserInfo(ResultListener<String> callback) throws Exception {
        Log.d(TAG, "goto api ~~> getUserInfo");
        Bundle params = new Bundle();

        params.putString("command", "U_GET_USER_INFO");
        String userId = ModelMoboUserInfo.getInstance().getUserId();
        String token = ModelMoboUserInfo.getInstance().getUserAccessToken();
        // The device token is placed inside the encrypted payload, while the device id is sent as
        // a separate plain parameter.
        String deviceToken = PhoneInformation.getInstance().getDeviceToken();
        String deviceId = PhoneInformation.getInstance().getDeviceId();

        // env, appId and the os value 2 below are fixed here rather than taken from arguments. os
        // goes out as a bare number, env and app_id as quoted strings.
        String env = "0";
        String appId = "1";
        String data = String.format("{\"id\":\"%1$s\",\"os\":%2$s,\"env\":\"%3$s\",\"app_id\":\"%4$s\",\"device_token\":\"%5$s\"}",
                userId, 2, env, appId, deviceToken);
        String encData = SecurityUtils.encryptRC4(ModelMoboChat.getInstance().getPrivateKey(), data);
        params.putString("data", URLEncoder.encode(encData, "UTF-8"));

        params.putString("token", token);
        // Among the calls in this class, only this one adds a device_id parameter.
        params.putString("device_id", deviceId);
        postToApi(params, callback);
    }

    public void getFriendOnline(ResultListener<String> callback) throws Exception {
        Log.d(TAG, "goto api ~~> getFriendOnline");
        Bundle params = new Bundle();

        // Sent to the /friend URL, as is getFriendIdList; the other friend commands go to the bare
        // base URL.
        params.putString("command", "F_FRIEND_ONLINE_ALL");
        String userId = ModelMoboUserInfo.getInstance().getUserId();
        String token = ModelMoboUserInfo.getInstance().getUserAccessToken();

        String data = String.format("{\"user_id\":\"%1$s\"}",
                userId);
        String encData = SecurityUtils.encryptRC4(ModelMoboChat.getInstance().getPrivateKey(), data);
        params.putString("data", URLEncoder.encode(encData, "UTF-8"));

        params.putString("token", token);
        postToFriendUrl(params, callback);
    }

    public void getSupportMessagesOffline(long time, ResultListener<String> callback) throws Exception {
        Log.d(TAG, "goto api ~~> getSupportMessagesOffline");
        Bundle params = new Bundle();

        params.putString("command", "C_GET_SUPPORT_MESSAGES_OFFLINE");
        String userId = ModelMoboUserInfo.getInstance().getUserId();
        String token = ModelMoboUserInfo.getInstance().getUserAccessToken();

        // Unlike getSupportMessages, the time sent is one more than the argument, so 1000 goes out
        // as 1001. Passing Long.MAX_VALUE would wrap to a negative number.
        String data = String.format("{\"user_id\":\"%1$s\",\"time\":%2$s}",
                userId, time + 1);
        String encData = SecurityUtils.encryptRC4(ModelMoboChat.getInstance().getPrivateKey(), data);
        params.putString("data", URLEncoder.encode(encData, "UTF-8"));

        params.putString("token", token);
        postToChatUrl(params, callback);
    }

    public void getGroupMembers(String cid, ResultListener<String> callback) throws Exception {
        Log.d(TAG, "goto api ~~> getGroupMembers");
        Bundle params = new Bundle();

        params.putString("command", "C_GET_GROUP_MEMBERS");
        String userId = ModelMoboUserInfo.getInstance().getUserId();
        String token = ModelMoboUserInfo.getInstance().getUserAccessToken();

        // Carries user and room ids only; the same shape is reused by getSystemMessagesOffline and
        // getGroupInfo with other commands.
        String data = String.format("{\"user_id\":\"%1$s\",\"room_id\":\"%2$s\"}",
                userId, cid);
        String encData = SecurityUtils.encryptRC4(ModelMoboChat.getInstance().getPrivateKey(), data);
        params.putString("data", URLEncoder.encode(encData, "UTF-8"));

        params.putString("token", token);
        postToChatUrl(params, callback);
    }

    public void getGeneralInfo(String fid, ResultListener<String> callback) throws Exception {
        Log.d(TAG, "goto api ~~> getGeneralInfo");
        Bundle params = new Bundle();
        params.putString("command", "F_GET_GENERAL_INFO");

        String userId = ModelMoboUserInfo.getInstance().getUserId();
        String token = ModelMoboUserInfo.getInstance().getUserAccessToken();

        // source is always the literal "sdk"; fid is the friend whose information is requested.
        String data = String.format("{\"user_id\":\"%1$s\",\"friend_id\":\"%2$s\",\"source\":\"sdk\"}",
                userId, fid);
        String encData = SecurityUtils.encryptRC4(ModelMoboChat.getInstance().getPrivateKey(), data);
        params.putString("data", URLEncoder.encode(encData, "UTF-8"));

        params.putString("token", token);
        postToApi(params, callback);
    }

    public void getSystemConversations(ResultListener<String> callback) throws Exception {
        Log.d(TAG, "goto api ~~> getSystemConversation");
        Bundle params = new Bundle();
        params.putString("command", "C_GET_SYSTEM_CONVERSATIONS");

        String userId = ModelMoboUserInfo.getInstance().getUserId();
        String token = ModelMoboUserInfo.getInstance().getUserAccessToken();

        // Takes no room, so the server is asked for all system conversations of the current user.
        String data = String.format("{\"user_id\":\"%1$s\"}",
                userId);
        String encData = SecurityUtils.encryptRC4(ModelMoboChat.getInstance().getPrivateKey(), data);
        params.putString("data", URLEncoder.encode(encData, "UTF-8"));

        params.putString("token", token);
        postToChatUrl(params, callback);
    }

    public void getSystemMessagesOffline(String cid, ResultListener<String> callback) throws Exception {
        Log.d(TAG, "goto api ~~> getSystemMessagesOffline");
        Bundle params = new Bundle();
        params.putString("command", "C_GET_SYSTEM_MESSAGES_OFFLINE");

        String userId = ModelMoboUserInfo.getInstance().getUserId();
        String token = ModelMoboUserInfo.getInstance().getUserAccessToken();

        // Unlike getSystemMessages, no time is sent; only the user and room identify which offline
        // messages to fetch.
        String data = String.format("{\"user_id\":\"%1$s\",\"room_id\":\"%2$s\"}",
                userId, cid);
        String encData = SecurityUtils.encryptRC4(ModelMoboChat.getInstance().getPrivateKey(), data);
        params.putString("data", URLEncoder.encode(encData, "UTF-8"));

        params.putString("token", token);
        postToChatUrl(params, callback);
    }

    public void deleteAllSystemMessages(ResultListener<String> callback) throws Exception {
        Log.d(TAG, "goto api ~~> deleteAllSystemMessages");
        Bundle params = new Bundle();
        params.putString("command", "C_DELETE_MESSAGES_ALL");

        String userId = ModelMoboUserInfo.getInstance().getUserId();
        String token = ModelMoboUserInfo.getInstance().getUserAccessToken();

        // The room id is always the literal "1", whatever the caller wants; only the user id
        // varies.
        String data = String.format("{\"user_id\":\"%1$s\",\"room_id\":\"1\"}",
                userId);
        String encData = SecurityUtils.encryptRC4(ModelMoboChat.getInstance().getPrivateKey(), data);
        params.putString("data", URLEncoder.encode(encData, "UTF-8"));

        params.putString("token", token);
        postToChatUrl(params, callback);
    }

    public void deleteSystemMessages(String cid, ResultListener<String> callback) throws Exception {
        Log.d(TAG, "goto api ~~> deleteSystemMessages");
        Bundle params = new Bundle();
        params.putString("command", "C_DELETE_SYSTEM_MESSAGES");

        String userId = ModelMoboUserInfo.getInstance().getUserId();
        String token = ModelMoboUserInfo.getInstance().getUserAccessToken();

        // The room is sent under the key "cid", not "room_id" as in the other chat calls.
        String data = String.format("{\"user_id\":\"%1$s\",\"cid\":\"%2$s\"}",
                userId, cid);
        String encData = SecurityUtils.encryptRC4(ModelMoboChat.getInstance().getPrivateKey(), data);
        params.putString("data", URLEncoder.encode(encData, "UTF-8"));

        params.putString("token", token);
        postToChatUrl(params, callback);
    }

    public void getFriendIdList(ResultListener<String> callback) throws Exception {
        Log.d(TAG, "goto api ~~> getFriendIDList");
        Bundle params = new Bundle();
        params.putString("command", "F_GET_FRIEND_ID_LIST");

        String userId = ModelMoboUserInfo.getInstance().getUserId();
        String token = ModelMoboUserInfo.getInstance().getUserAccessToken();

        // Only the current user id is needed to fetch the list of friend ids.
        String data = String.format("{\"user_id\":\"%1$s\"}",
                userId);
        String encData = SecurityUtils.encryptRC4(ModelMoboChat.getInstance().getPrivateKey(), data);
        params.putString("data", URLEncoder.encode(encData, "UTF-8"));

        params.putString("token", token);
        postToFriendUrl(params, callback);
    }

    public void acceptFriend(String fromId, ResultListener<String> callback) throws Exception {
        Log.d(TAG, "goto api ~~> friendAccept");
        Bundle params = new Bundle();
        params.putString("command", "F_FRIEND_ACCEPT");

        String userId = ModelMoboUserInfo.getInstance().getUserId();
        String token = ModelMoboUserInfo.getInstance().getUserAccessToken();

        // from is the other user and to is the current user, the reverse of inviteFriend, because
        // this accepts an invite received from fromId.
        String data = String.format("{\"from\":\"%1$s\",\"to\":\"%2$s\"}",
                fromId, userId);
        String encData = SecurityUtils.encryptRC4(ModelMoboChat.getInstance().getPrivateKey(), data);
        params.putString("data", URLEncoder.encode(encData, "UTF-8"));

        params.putString("token", token);
        postToApi(params, callback);
    }

    public void denyFriend(String cid, ResultListener<String> callback) throws Exception {
        Log.d(TAG, "goto api ~~> friendDeny");
        Bundle params = new Bundle();
        params.putString("command", "F_FRIEND_DENY");

        String userId = ModelMoboUserInfo.getInstance().getUserId();
        String token = ModelMoboUserInfo.getInstance().getUserAccessToken();

        // Takes a cid rather than the other user's id, and sends it with the current user id under
        // "cid".
        String data = String.format("{\"user_id\":\"%1$s\",\"cid\":\"%2$s\"}",
                userId, cid);
        String encData = SecurityUtils.encryptRC4(ModelMoboChat.getInstance().getPrivateKey(), data);
        params.putString("data", URLEncoder.encode(encData, "UTF-8"));

        params.putString("token", token);
        postToApi(params, callback);
    }

    public void getGroupInfo(String cid, ResultListener<String> callback) throws Exception {
        Log.d(TAG, "goto api ~~> getGroupInfo");
        Bundle params = new Bundle();
        params.putString("command", "C_GET_ROOM_INFO");

        String userId = ModelMoboUserInfo.getInstance().getUserId();
        String token = ModelMoboUserInfo.getInstance().getUserAccessToken();

        // Same payload as getGroupMembers, under C_GET_ROOM_INFO. getGroupPageInfo instead sends
        // only room_id with no user id.
        String data = String.format("{\"user_id\":\"%1$s\",\"room_id\":\"%2$s\"}",
                userId, cid);
        String encData = SecurityUtils.encryptRC4(ModelMoboChat.getInstance().getPrivateKey(), data);
        params.putString("data", URLEncoder.encode(encData, "UTF-8"));

        params.putString("token", token);
        postToChatUrl(params, callback);
    }

    public void uploadContacts(String arr, ResultListener<String> callback) throws Exception {
        Log.d(TAG, "goto api ~~> uploadContact");
        Bundle params = new Bundle();
        params.putString("command", "U_UPLOAD_CONTACTS");

        String userId = ModelMoboUserInfo.getInstance().getUserId();
        String token = ModelMoboUserInfo.getInstance().getUserAccessToken();

        // arr is inserted without quotes, so it must already be valid JSON, such as ["a","b"]. A
        // plain string would make the payload invalid.
        String data = String.format("{\"id\":\"%1$s\",\"contacts\":%2$s}",
                userId, arr);
        String encData = SecurityUtils.encryptRC4(ModelMoboChat.getInstance().getPrivateKey(), data);
        params.putString("data", URLEncoder.encode(encData, "UTF-8"));

        params.putString("token", token);
        postToApi(params, callback);
    }

    public void inviteFriend(String toId, ResultListener<String> callback) throws Exception {
        Log.d(TAG, "goto api ~~> friendInvite");
        Bundle params = new Bundle();
        params.putString("command", "F_FRIEND_INVITE");

        String userId = ModelMoboUserInfo.getInstance().getUserId();
        String token = ModelMoboUserInfo.getInstance().getUserAccessToken();

        // from is the current user and to is toId, the reverse of acceptFriend.
        String data = String.format("{\"from\":\"%1$s\",\"to\":\"%2$s\"}",
                userId, toId);
        String encData = SecurityUtils.encryptRC4(ModelMoboChat.getInstance().getPrivateKey(), data);
        params.putString("data", URLEncoder.encode(encData, "UTF-8"));

        params.putString("token", token);
        postToApi(params, callback);
    }
}
