/*
 * Each public method names a server command and passes its fields to post as name/value pairs.
 * post builds a URL-encoded form body: first the shared params bundle, then the pairs, then the
 * command. It sends the request through HTTPUtils, and both callbacks are reposted to the main
 * looper so listeners can touch views. The reply is parsed only to check it; listeners get the
 * unparsed string.
 */
package vn.lanbevan.mobo.util;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.sdk.lib.HTTPUtils;
import vn.lanbevan.sdk.lib.Message;
import vn.lanbevan.sdk.lib.ResultListener;

/**
 * Client of the Mobo account API. Every call posts a form to game_api_url with a "command" field,
 * the call's own fields and the common device fields, and hands the raw JSON reply to the
 * listener on the main thread. A reply that is not JSON shows the server-data error dialog instead.
 */
public class ApiClient {
    /**
     * One shared instance, so params set once apply to every later request.
     */
    private static ApiClient instance;
    /**
     * Bound to the main looper, so callbacks run on the UI thread whatever thread HTTPUtils calls
     * back on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Null until setParams or the first post. After that it is reused for every request.
     */
    private Bundle params;

    public static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /** Common fields sent with every request. */
    public void setParams(Bundle params) {
        this.params = params;
    }

    /**
     * fields alternate name and value: ("phone", "0912", "password", "x") adds
     * phone=0912&password=x&. A trailing name with no value fails the i + 1 < length test and is
     * dropped.
     */
    private void post(String command, ResultListener<String> listener, String... fields) {
        if (params == null) {
            // Filled from the device info on first use and kept for later calls.
            params = PhoneInformation.getInstance().getDeviceInfo();
        }
        StringBuilder body = new StringBuilder();
        try {
            for (String key : params.keySet()) {
                Object value = params.get(key);
                if (value != null) {
                    // Null entries are skipped. Keys go in unencoded; values go through
                    // String.valueOf, so numbers and booleans are sent as their text.
                    body.append(key).append('=').append(URLEncoder.encode(String.valueOf(value), "UTF-8")).append('&');
                }
            }
            for (int i = 0; i + 1 < fields.length; i += 2) {
                // A null value is sent as empty, for example phone=&.
                body.append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1] == null ? "" : fields[i + 1], "UTF-8")).append('&');
            }
            // The command comes last and unencoded, so the body ends without a trailing &, for
            // example ...&command=logout.
            body.append("command=").append(command);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // post requires MoboSDK to hold an activity. The activity supplies the URL and the error
        // dialog's strings.
        final Activity activity = MoboSDK.getInstance().getActivity();
        // A final copy, so the anonymous callbacks can use the listener.
        final ResultListener<String> callback = listener;
        // The User-agent header is the device's user agent plus " | Mobo SDK". The URL comes from
        // the game_api_url resource.
        HTTPUtils.sendHttpRequest("User-agent", PhoneInformation.getInstance().getUserAgent() + " | Mobo SDK",
                activity.getString(R.string.game_api_url), body.toString(), "POST", new ResultListener<String>() {
                    @Override
                    public void onFail(final String error) {
                        handler.post(new Runnable() {
                            public void run() {
                                // A null listener makes the call fire-and-forget.
                                if (callback != null) callback.onFail(error);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(final String data) {
                        handler.post(new Runnable() {
                            public void run() {
                                // A reply that fromJson cannot turn into a Message is shown raw
                                // inside the error dialog, and the listener gets neither callback.
                                if (Message.fromJson(data, Message.class) == null) {
                                    String errorMessage = String.format(activity.getResources().getString(R.string.error_server_data_dialog), data);
                                    GuiManager2.getInstance().showOkDialog(errorMessage, activity.getString(R.string.error_dialog_title),
                                            activity.getString(R.string.error_dialog_button));
                                } else if (callback != null) {
                                    callback.onSuccess(data);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Commands without fields send only the shared params and the command name.
     */
    public void authorizeDevice(ResultListener<String> l) { post("authorizeDevice", l); }

    public void getAccountTrial(ResultListener<String> l) { post("getAccountTrial", l); }

    public void registerQuickly(String phone, ResultListener<String> l) { post("registerQuickly", l, "phone", phone); }

    public void registerGuest(ResultListener<String> l) { post("registerGuest", l); }

    public void authorizeFacebook(String fbToken, ResultListener<String> l) { post("authorizeFacebook", l, "fb_token", fbToken); }

    public void registerFacebook(String fbToken, String phone, ResultListener<String> l) {
        post("registerFacebook", l, "fb_token", fbToken, "phone", phone);
    }

    public void mapAccountFacebook(String phone, String password, String fbToken, ResultListener<String> l) {
        post("mapAccountFacebook", l, "phone", phone, "password", password, "fb_token", fbToken);
    }

    public void authorize(String phone, String password, ResultListener<String> l) {
        post("authorize", l, "phone", phone, "password", password);
    }

    public void authorizeServiceMap(String phone, String password, String token, ResultListener<String> l) {
        post("authorizeServiceMap", l, "phone", phone, "password", password, "access_token", token);
    }

    public void sendCodeForget(String phone, ResultListener<String> l) { post("sendCodeForget", l, "phone", phone); }

    public void forgotPassword(String pin, String newPassword, String phone, ResultListener<String> l) {
        post("forgotPassword", l, "pin", pin, "new_password", newPassword, "phone", phone);
    }

    public void changePassword(String moboId, String oldPassword, String newPassword, String token, ResultListener<String> l) {
        post("changePassword", l, "mobo_id", moboId, "password", oldPassword, "new_password", newPassword, "access_token", token);
    }

    public void checkPhoneService(String phone, ResultListener<String> l) { post("checkPhoneService", l, "phone", phone); }

    public void checkPhone(String phone, ResultListener<String> l) { post("checkPhone", l, "phone", phone); }

    public void sendCodeActive(String phone, String token, ResultListener<String> l) {
        post("sendCodeActive", l, "phone", phone, "access_token", token);
    }

    public void activeAccount(String moboId, String pin, String password, String token, ResultListener<String> l) {
        post("activeAccount", l, "mobo_id", moboId, "pin", pin, "password", password, "access_token", token);
    }

    public void getAccounts(String token, ResultListener<String> l) { post("getAccounts", l, "access_token", token); }

    public void addAccount(String token, String accountName, ResultListener<String> l) {
        post("addAccount", l, "access_token", token, "fullname", accountName);
    }

    public void authorizeService(String tokenLogin, String moboId, String moboServiceId, String token, ResultListener<String> l) {
        post("authorizeService", l, "token_login", tokenLogin, "mobo_id", moboId, "mobo_service_id", moboServiceId, "access_token", token);
    }

    public void logout(String token, ResultListener<String> l) { post("logout", l, "access_token", token); }

    public void updateChannel(String channelId, String refCode, String token, ResultListener<String> l) {
        post("updateChannel", l, "channel_id", channelId, "ref_code", refCode, "access_token", token);
    }

    public void trackAppsflyer(String afUid, String token, ResultListener<String> l) {
        post("trackAppsflyer", l, "af_uid", afUid, "access_token", token);
    }

    public void getLink(String token, ResultListener<String> l) { post("getLink", l, "access_token", token); }

    public void getSdkSettings(ResultListener<String> l) { post("getSdkSettings", l); }

    public void trackEvent(String token, int code, ResultListener<String> l) {
        // The int code is sent as decimal text.
        post("trackEvent", l, "access_token", token, "code", String.valueOf(code));
    }
}
