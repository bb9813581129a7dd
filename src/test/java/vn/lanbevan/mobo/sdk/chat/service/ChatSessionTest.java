/*
 * Follows one chat session from phone login to logout and checks that the chat connection tracks
 * both the network and the account. The user has one friend and one group "2" system message
 * waiting on the server before login. After connecting, the test checks the server's online flag,
 * the support user id, the friend list and the synced recent entry. It then turns mobile data off
 * and on with the chat tab open, and finally logs out of the game.
 */
package vn.lanbevan.mobo.sdk.chat.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import chat.ChatServer;
import device.Device;
import mobo.Store;

import java.util.Collections;

import org.junit.Test;

import vn.lanbevan.mobo.sdk.chat.db.DatabaseService;
import vn.lanbevan.mobo.sdk.chat.model.ModelMoboChat;
import vn.lanbevan.mobo.sdk.chat.session.ChatTestBase;

public class ChatSessionTest extends ChatTestBase {
    @Test
    public void loginConnectsChatWhichFollowsTheNetworkAndLogout() throws Exception {
        Store.User me = user("0911000001", "An");
        Store.User friend = user("0911000002", "Binh");
        befriend(me, friend);
        // Queued before login, so the recent entry checked below can only come from the sync that
        // runs on connect.
        servers.chat.system(me.id, "2", "1", null, "Welcome to Mobo", null);
        loginAndConnect(me);
        assertTrue(chatReady());
        assertTrue(servers.chat.isOnline(me.id));
        assertEquals(ChatServer.SUPPORT_ID, ModelMoboChat.getInstance().getModelSupportUser().getUserId());
        // Friend ids and the recent entry arrive asynchronously after login, so both are polled
        // together instead of read once.
        assertTrue(Device.waitFor(() -> Collections.singletonList(friend.id).equals(ModelMoboChat.getInstance().getFriendIds())
                && DatabaseService.getChatRecentByGroupId("2") != null, 3000));
        // The server records a language value for the user during the connect; the client sent 0.
        assertEquals(Integer.valueOf(0), servers.chat.languages.get(me.id));
        assertEquals("Welcome to Mobo", DatabaseService.getChatRecentByGroupId("2").getLastMessage());

        // The chat tab is opened first so the lost-connection notice has a screen to appear on.
        device.tap("game_showUserCenter");
        device.tap("tab_two");
        network(false);
        // The SDK drops its socket at once on the connectivity broadcast, while the server notices
        // the drop only later, which is why only the server side is polled.
        assertFalse(SmartfoxService.isConnected());
        assertTrue(Device.waitFor(() -> !servers.chat.isOnline(me.id), 3000));
        assertTrue(device.screenText(), device.screenText().contains(game.getString(vn.lanbevan.mobo.sdk.R.string.menu_chat_notify_lost_connection)));

        network(true);
        // Reconnection is automatic once the network returns; chatReady also requires the session
        // key and support user again.
        assertTrue(Device.waitFor(() -> servers.chat.isOnline(me.id) && chatReady(), 3000));

        device.back();
        device.tap("game_logout");
        assertTrue(Device.waitFor(() -> !servers.chat.isOnline(me.id), 3000));
        assertFalse(SmartfoxService.isConnected());
    }
}
