/*
 * Covers the compose-message screen, where friends are picked to start a chat, in landscape. The
 * first test checks the connected banner and its 2 s timeout, then creates a group of three and
 * checks the group on the server, the peer's groupAdded event and the chat screen it opens. The
 * second test changes the friend list while a search is active and checks that the id picked is
 * the one of the row actually tapped.
 */
package vn.lanbevan.mobo.sdk.chat.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import chat.ChatServer;
import device.Device;
import mobo.Store;

import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.annotation.Config;

import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.sdk.chat.model.ModelMoboChat;
import vn.lanbevan.mobo.sdk.chat.session.ChatTestBase;

/** The header's compose button shows in landscape, as the game runs. */
@Config(qualifiers = "land")
public class ComposeMessageTest extends ChatTestBase {
    @Test
    public void pickedFriendsMakeAGroupAndOpenItsChat() throws Exception {
        Store.User me = user("0911000021", "An");
        Store.User binh = user("0911000022", "Binh");
        Store.User chi = user("0911000023", "Chi");
        befriend(me, binh);
        befriend(me, chi);
        loginAndConnect(me);
        Peer peer = peer(binh);
        device.tap("game_showUserCenter");
        device.tap("tab_two");
        // Waits for connection status 3 before forcing status 1 below, so the banner check starts
        // from a known state.
        assertTrue(Device.waitFor(() -> ModelMoboChat.getInstance().getConnectionStatus() == 3, 3000));
        ModelMoboChat.getInstance().setConnectionStatus(1); // the chat has just connected again
        device.tap("sdk_mobo_header_menu_layout_compose_message");
        String connected = "connection_tv_status: " + game.getString(R.string.menu_chat_notify_connected);
        // The banner is read right after the tap, so it has to be on screen at once.
        assertTrue(device.screenText().contains(connected)); // shown for 2 s, the UI thread not held
        // After 2.1 s of device time the 2 s banner must be gone.
        Device.advance(2100);
        assertFalse(device.screenText().contains(connected));
        assertTrue(Device.waitFor(() -> device.screenText().contains("compose_message_tv_name: Chi"), 3000));
        tapRow("sdk_mobo_menu_chat_compose_message_lv_friendlist", "Binh");
        tapRow("sdk_mobo_menu_chat_compose_message_lv_friendlist", "Chi");
        // Lets 1.5 s of device time pass after the picks before the create tap.
        Device.advance(1500);
        device.tap("sdk_mobo_menu_chat_compose_message_btn_create");
        // The peer is one of the picked friends, so it receives groupAdded with the new group's
        // id.
        SFSObject added = (SFSObject) peer.next("groupAdded").getArguments().get("params");
        String groupId = added.getUtfString("groupId");
        ChatServer.Room room = servers.chat.rooms.get(groupId);
        // Two picked friends make a group room and not a one-to-one room.
        assertEquals(1, room.isGroup);
        assertEquals(new HashSet<String>(Arrays.asList(me.id, binh.id, chi.id)), room.members);
        assertTrue(Device.waitFor(() -> groupId.equals(LayerMenuChatComposeChat.strGroupID)
                && device.find("sdk_mobo_footer_menu_chat_compose_btn_submit") != null, 3000));
        assertEquals(1, LayerMenuChatComposeChat.isGroup);
        // screenText puts a newline after each view's text, so this matches the whole title and
        // not just its beginning.
        assertTrue(device.screenText().contains("sdk_mobo_header_menu_back_arrow_tv_title: An, Binh, Chi\n"));
    }

    @Test
    public void friendPickedInASearchIsTheOneTappedAfterAnotherComesOnline() throws Exception {
        Store.User me = user("0911000024", "An");
        Store.User binh = user("0911000025", "Binh");
        Store.User chau = user("0911000026", "Chau");
        befriend(me, binh);
        befriend(me, chau);
        // A third friend is needed so that the search "c" lists two of them.
        befriend(me, user("0911000027", "Cuong"));
        loginAndConnect(me);
        device.tap("game_showUserCenter");
        device.tap("tab_two");
        device.tap("sdk_mobo_header_menu_layout_compose_message");
        assertTrue(Device.waitFor(() -> device.screenText().contains("compose_message_tv_name: Cuong"), 3000));
        device.type("sdk_mobo_menu_chat_compose_message_et_search", "c"); // lists Chau and Cuong
        // The peer logs in while the search results are showing, which makes the SDK update the
        // friend list under them.
        peer(binh); // Binh comes online
        // Waits until the first entry of the layer's static friend list is shown online, the sign
        // that the update has been applied.
        assertTrue(Device.waitFor(() -> LayerMenuChatComposeMessage.listFriend.get(0).getOnline() == 1, 3000));
        Device.pump(200);
        assertTrue(tapRow("sdk_mobo_menu_chat_compose_message_lv_friendlist", "Chau"));
        // Tapping the row must pick the user shown on it even though the list changed after the
        // search.
        assertEquals(chau.id, LayerMenuChatComposeMessage.strUserID);
    }
}
