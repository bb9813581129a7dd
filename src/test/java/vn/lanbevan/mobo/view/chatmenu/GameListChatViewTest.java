/*
 * Tests the chat tab's recent list with ChatTestBase's chat server and peers. A friend's two
 * messages and a system notice fill the list, the unread counts are checked, the footer buttons
 * open compose and add friend, and opening the rows clears the count or shows the notice.
 */
package vn.lanbevan.mobo.view.chatmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import device.Device;
import mobo.Store;

import org.junit.Test;

import vn.lanbevan.mobo.sdk.chat.db.DatabaseService;
import vn.lanbevan.mobo.sdk.chat.model.ModelMoboChat;
import vn.lanbevan.mobo.sdk.chat.session.ChatTestBase;

public class GameListChatViewTest extends ChatTestBase {
    @Test
    public void recentRowsCountUnreadAndOpenTheirRooms() throws Exception {
        Store.User me = user("0911000011", "An");
        Store.User friend = user("0911000012", "Binh");
        befriend(me, friend);
        // The system notice is queued before login, so it is already in the list when the tab
        // opens.
        servers.chat.system(me.id, "2", "1", null, "Maintenance at 22:00", null);
        loginAndConnect(me);
        Peer binh = peer(friend);
        String room = binh.open(me);
        binh.say(room, "hello An");
        // Each message from the friend raises the chat model's unread count by one, from 1 to 2.
        assertTrue(Device.waitFor(() -> "1".equals(ModelMoboChat.getInstance().getNumberOfChat()), 3000));
        binh.say(room, "are you there");
        assertTrue(Device.waitFor(() -> "2".equals(ModelMoboChat.getInstance().getNumberOfChat()), 3000));

        device.tap("game_showUserCenter");
        device.tap("tab_two");
        String tab = device.screenText();
        // Both the tab badge and the friend's row show the 2 unread messages.
        assertTrue(tab, tab.contains("sdk_mobo_tab_chat_tv_notify_messages: 2\n"));
        assertTrue(tab, tab.contains("sdk_mobo_chat_tv_name: Binh\nsdk_mobo_chat_tv_last_message: are you there\n"));
        assertTrue(tab, tab.contains("sdk_mobo_chat_tv_notify_messages: 2\n"));
        // The notice appears in the screen text before the friend's row.
        assertTrue(tab, tab.indexOf("Maintenance at 22:00") < tab.indexOf("Binh"));

        // Portrait: the header hides compose and add friend; the tab's footer opens them.
        assertTrue(device.find("sdk_mobo_header_menu_layout_compose_message") == null);
        assertTrue(device.tap("sdk_mobo_menu_chat_recent_img_compose_mess"));
        assertTrue(Device.waitFor(() -> device.screenText().contains("compose_message_tv_name: Binh"), 3000));
        device.tap("sdk_mobo_header_menu_back_arrow_ll_back");
        assertTrue(device.tap("sdk_mobo_menu_chat_recent_img_add_friend"));
        assertTrue(Device.waitFor(() -> device.find("sdk_mobo_menu_chat_friends_location_no_gps") != null, 3000));
        device.tap("sdk_mobo_header_menu_back_arrow_ll_back");

        // Opening the friend's room shows the title and both messages, and resets the unread count
        // to 0.
        assertTrue(tapRow("sdk_mobo_menu_chat_listview", "Binh"));
        String chat = device.screenText();
        assertTrue(chat, chat.contains("sdk_mobo_header_menu_back_arrow_tv_title: Binh"));
        assertTrue(chat, chat.contains("tv_message: hello An") && chat.contains("tv_message: are you there"));
        assertEquals("0", ModelMoboChat.getInstance().getNumberOfChat());
        // After opening, the room's recent row in the database has isRead 0.
        assertEquals(0, DatabaseService.getChatRecentByGroupId(room).getIsRead());

        device.tap("sdk_mobo_header_menu_back_arrow_ll_back");
        // The notice row opens a dialog showing the notice text.
        assertTrue(tapRow("sdk_mobo_menu_chat_listview", "Maintenance at 22:00"));
        assertTrue(device.screenText().contains("friend_request_ok_tv_notice: Maintenance at 22:00"));
    }
}
