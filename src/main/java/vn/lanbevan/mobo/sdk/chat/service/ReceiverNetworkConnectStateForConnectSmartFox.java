/*
 * Reacts to connectivity-change broadcasts for the SmartFox chat session. When a network comes
 * back it reconnects, and when the network drops it marks the lost connection on the visible chat
 * screen and closes the session. isNetworkAvailable is the shared network check. onReceive acts
 * only when the user and chat state held in the ModelMoboUserInfo, AppFeatureToggles and
 * ModelMoboChat singletons allow it, and then calls into SmartfoxService.
 */
package vn.lanbevan.mobo.sdk.chat.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import vn.lanbevan.mobo.model.ModelMoboUserInfo;
import vn.lanbevan.mobo.model.AppFeatureToggles;
import vn.lanbevan.mobo.sdk.chat.model.ModelMoboChat;
import vn.lanbevan.mobo.sdk.chat.view.LayerMenuChatAssistantMobo;
import vn.lanbevan.mobo.sdk.chat.view.LayerMenuChatComposeChat;
import vn.lanbevan.mobo.sdk.chat.view.LayerMenuChatComposeMessage;
import vn.lanbevan.mobo.sdk.chat.view.LayerMenuChatLocationAndContactlistFriend;
import vn.lanbevan.mobo.sdk.chat.view.LayerMenuChatSetting;
import vn.lanbevan.mobo.sdk.chat.view.LayerMenuChatSettingAddFriend;
import vn.lanbevan.mobo.sdk.chat.view.LayerMenuChatSettingGroup;
import vn.lanbevan.mobo.view.chatmenu.GameListChatView;
import vn.lanbevan.mobo.sdk.chat.utils.ChatConstant;

public class ReceiverNetworkConnectStateForConnectSmartFox extends BroadcastReceiver {

    /**
     * Returns true when either Wi-Fi or mobile data is both available and connected, checking
     * Wi-Fi first. Any exception thrown while querying is printed and leaves the result false, so
     * the method never throws.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean result = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            if (wifi.isAvailable() && wifi.isConnected()) {
                result = true;
            } else if (mobile.isAvailable() && mobile.isConnected()) {
                result = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        boolean isConnected = isNetworkAvailable(context);

        // Acts only for an active user with both the chat and me-button toggles on and with chat
        // not paused. Otherwise the broadcast is ignored and the session is left as it is.
        if (ModelMoboUserInfo.getInstance().isUserActive() == true
                && AppFeatureToggles.getInstance().isChat()
                && AppFeatureToggles.getInstance().isMeButton() && !ModelMoboChat.getInstance().isPause()) {
            if (isConnected) {
                // connectSmartfox first fetches the server address when none is stored. Otherwise
                // it reconnects only if the client is not already connected, so repeated
                // broadcasts do not open extra sessions.
                SmartfoxService.connectSmartfox();
            } else {
                // Only the first visible screen in this order gets the lost-connection status.
                // When several visibility flags are set at once, the earlier check wins and the
                // later screens are not updated.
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
                // Runs whether or not any screen matched. It stops the ping timer and drops the
                // client, so the next reconnect builds a fresh one.
                SmartfoxService.close();
            }
        }

    }
}
