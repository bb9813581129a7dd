/*
 * Checks the GM support chat opened from the header in landscape. The server's history for the
 * room between the user and the support id is seeded with two lines before login. The test checks
 * that they show decoded and oldest first, then sends a line and checks that it is stored on the
 * server in that room and is shown as the user's own.
 */
package vn.lanbevan.mobo.sdk.chat.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import chat.ChatServer;
import device.Device;
import mobo.Store;

import org.junit.Test;
import org.robolectric.annotation.Config;

import vn.lanbevan.mobo.sdk.chat.session.ChatTestBase;

/** The header's GM support button shows in landscape, as the game runs. */
@Config(qualifiers = "land")
public class GmSupportTest extends ChatTestBase {
    @Test
    public void gmSupportShowsPastMessagesAndSendsToSupport() throws Exception {
        Store.User me = user("0911000051", "An");
        // The support chat is the same kind of pair room the server builds for two users, with the
        // support id as the second user.
        String room = ChatServer.pairRoom(me.id, ChatServer.SUPPORT_ID);
        for (String text : new String[] {"Welcome+to+support", "How+can+we+help%3F"}) {
            ChatServer.Msg m = new ChatServer.Msg();
            m.room = room;
            m.from = ChatServer.SUPPORT_ID;
            // With an empty history the two lines are dated 120 s and 60 s ago, so the second is
            // the newer one.
            m.time = System.currentTimeMillis() - 120000 + 60000 * servers.chat.messages.size();
            // Stored as plain JSON with the same R, T, M and CID keys the client sends, and M
            // already URL-encoded.
            m.content = "{\"R\":\"" + room + "\",\"T\":\"" + m.time + "\",\"M\":\"" + text + "\",\"CID\":\"g" + m.time + "\"}";
            servers.chat.messages.add(m);
        }
        loginAndConnect(me);
        device.tap("game_showUserCenter");
        device.tap("tab_two");
        device.tap("sdk_mobo_header_rl_gm_support");
        assertTrue(Device.waitFor(() -> device.screenText().contains("not_mine_item_tv_message: How can we help?"), 3000));
        String history = device.screenText();
        int older = history.indexOf("Welcome to support");
        // The older line must be above the newer one in the screen text.
        assertTrue(history, older >= 0 && older < history.indexOf("How can we help?"));

        device.type("sdk_mobo_footer_menu_chat_compose_et_input", "I lost my items");
        device.tap("sdk_mobo_footer_menu_chat_compose_btn_submit");
        // The seeded history has two entries, so a third one is the message just sent.
        assertTrue(Device.waitFor(() -> servers.chat.messages.size() == 3, 3000));
        assertEquals(room, servers.chat.messages.get(2).room);
        // The stored content carries the text in URL-encoded form.
        assertTrue(servers.chat.messages.get(2).content.contains("I+lost+my+items"));
        assertTrue(device.screenText().contains("mine_item_tv_message: I lost my items"));
    }
}
