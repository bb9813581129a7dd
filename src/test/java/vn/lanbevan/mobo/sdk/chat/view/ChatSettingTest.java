/*
 * Checks the settings screen of an open one-to-one chat. The peer opens a room with the user and
 * sends a line, and the user opens that chat and goes to its settings. Adding a third friend from
 * there has to create a new three-member group on the server, and the compose layer has to move to
 * it. Back in the original room, deleting its messages has to clear both the local messages and
 * the recent-chat entry.
 */
package vn.lanbevan.mobo.sdk.chat.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import device.Device;
import mobo.Store;

import java.util.Arrays;
import java.util.HashSet;

import com.smartfoxserver.v2.entities.data.SFSObject;

import org.junit.Test;

import vn.lanbevan.mobo.sdk.chat.db.DatabaseService;
import vn.lanbevan.mobo.sdk.chat.model.ModelMoboChat;
import vn.lanbevan.mobo.sdk.chat.session.ChatTestBase;

public class ChatSettingTest extends ChatTestBase {
    @Test
    public void settingsAddAPersonIntoAGroupAndDeleteTheMessages() throws Exception {
        Store.User me = user("0911000061", "An");
        Store.User binh = user("0911000062", "Binh");
        Store.User chi = user("0911000063", "Chi");
        befriend(me, binh);
        befriend(me, chi);
        loginAndConnect(me);
        Peer peer = peer(binh);
        // The room is opened by the peer, so the user under test receives it instead of creating
        // it.
        String room = peer.open(me);
        peer.say(room, "hi An");
        // The unread chat count turning to "1" shows that the peer's line has reached the user.
        assertTrue(Device.waitFor(() -> "1".equals(ModelMoboChat.getInstance().getNumberOfChat()), 3000));
        device.tap("game_showUserCenter");
        device.tap("tab_two");
        assertTrue(tapRow("sdk_mobo_menu_chat_listview", "Binh"));
        device.tap("sdk_mobo_header_menu_back_arrow_ll_setting");
        // screenText includes view id names, so this finds the settings screen by one of its
        // views.
        assertTrue(device.screenText().contains("sdk_mobo_menu_chat_setting_tv_add_person"));

        device.tap("sdk_mobo_menu_chat_setting_ll_add_member");
        // The friend list is filled asynchronously; the wait is for the third friend's row.
        assertTrue(Device.waitFor(() -> device.screenText().contains("compose_message_tv_name: Chi"), 3000));
        tapRow("sdk_mobo_menu_chat_compose_message_lv_friendlist", "Chi");
        // Lets 1.5 s of device time pass after the pick before the create tap.
        Device.advance(1500);
        device.tap("sdk_mobo_menu_chat_compose_message_btn_create");
        // The peer is a member of the new group, so the server tells it with groupAdded; that
        // event is where the new id is read.
        String groupId = ((SFSObject) peer.next("groupAdded").getArguments().get("params")).getUtfString("groupId");
        // The new group holds all three users, while the original room is left as it was.
        assertEquals(new HashSet<String>(Arrays.asList(me.id, binh.id, chi.id)), servers.chat.rooms.get(groupId).members);
        // The compose layer's static group id switching to the new group shows the SDK opened the
        // group it had just made.
        assertTrue(Device.waitFor(() -> groupId.equals(LayerMenuChatComposeChat.strGroupID), 3000));

        device.tap("sdk_mobo_header_menu_back_arrow_ll_back");
        // The original room is opened again by its row; its delete is what gets checked.
        assertTrue(tapRow("sdk_mobo_menu_chat_listview", "Binh"));
        device.tap("sdk_mobo_header_menu_back_arrow_ll_setting");
        assertTrue(device.screenText().contains("sdk_mobo_menu_chat_setting_tv_add_person"));
        device.tap("sdk_mobo_menu_chat_setting_rl_delete");
        device.tap("btnMoboDialog2");
        // Both the last stored message and the recent entry of the room have to be gone after the
        // confirmed delete.
        assertNull(DatabaseService.getLastChatMessage(room));
        assertNull(DatabaseService.getChatRecentByGroupId(room));
        assertFalse(device.screenText().contains("sdk_mobo_chat_tv_name: Binh"));
    }
}
