/*
 * Drives the one-to-one chat screen against a live peer: history shown on open, sending,
 * receiving, failed sends and paging back through old messages. Every test starts from
 * openChatWithBinh, which sets the peer and room fields and leaves the chat open. Sends are
 * checked both on the peer's side, where the content is decrypted, and in the local database by
 * CID or last message. Older pages are loaded through touch events sent straight to the chat list.
 */
package vn.lanbevan.mobo.sdk.chat.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.google.gson.JsonObject;

import device.Device;
import mobo.Store;

import java.net.URLDecoder;

import org.junit.Test;
import org.robolectric.shadows.ShadowInstrumentation;

import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.sdk.chat.db.DatabaseService;
import vn.lanbevan.mobo.sdk.chat.model.ModelMoboChat;
import vn.lanbevan.mobo.sdk.chat.session.ChatTestBase;

public class ComposeChatTest extends ChatTestBase {
    /**
     * Set by openChatWithBinh; the peer is also registered with the base class so it is
     * disconnected after the test.
     */
    private Peer binh;
    private String room;

    /** An and Binh are friends; Binh opened their room and said hi; An opens it from the chat tab. */
    private void openChatWithBinh(String phone) throws Exception {
        Store.User me = user(phone, "An");
        // The friend's phone is the user's phone with a 9 appended, so each test passes one number
        // and gets two distinct accounts.
        Store.User friend = user(phone + "9", "Binh");
        befriend(me, friend);
        loginAndConnect(me);
        binh = peer(friend);
        room = binh.open(me);
        binh.say(room, "hi An");
        // Waits for the peer's line to be counted as unread before the chat tab is opened, so its
        // row is there to tap.
        assertTrue(Device.waitFor(() -> "1".equals(ModelMoboChat.getInstance().getNumberOfChat()), 3000));
        device.tap("game_showUserCenter");
        device.tap("tab_two");
        assertTrue(tapRow("sdk_mobo_menu_chat_listview", "Binh"));
    }

    private void send(String text) {
        // Types into the compose field and taps submit.
        device.type("sdk_mobo_footer_menu_chat_compose_et_input", text);
        device.tap("sdk_mobo_footer_menu_chat_compose_btn_submit");
    }

    /** The finger scrolls the chat to its top and drags it down 400 px, to load older messages (they come after 2 s). */
    private void pullDown() {
        ListView list = (ListView) device.find("sdk_mobo_menu_chat_compose_chat_lv_content");
        // A pull only starts from the top of the list, so it is scrolled there first.
        list.setSelection(0);
        Device.advance(100);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 5; i++) { // down, four moves of 100 px, up where the last move ended
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Every event keeps x at 100; y is 100 at the down, then 200, 300, 400, 500 for the
            // moves, and the up repeats 500 because of the min(i, 4).
            MotionEvent e = MotionEvent.obtain(t, t + 100 * i, action, 100, 100 + 100 * Math.min(i, 4), 0);
            list.dispatchTouchEvent(e);
            e.recycle();
        }
        // 2.1 s of device time covers the 2 s delay before the older page appears.
        Device.advance(2100);
    }

    @Test
    public void conversationShowsHistorySendsAndReceives() throws Exception {
        openChatWithBinh("0911000031");
        assertTrue(device.screenText().contains("not_mine_item_tv_message: hi An"));

        send("xin chào :)");
        JsonObject got = binh.nextChat();
        assertEquals(room, got.get("R").getAsString());
        // The text comes back URL-encoded in M and decodes to exactly what was typed, accents and
        // symbols included.
        assertEquals("xin chào :)", URLDecoder.decode(got.get("M").getAsString(), "UTF-8"));
        String cid = got.get("CID").getAsString();
        // The message is found in the local store by the CID the peer received; it is only marked
        // 2 once the send has gone through.
        assertTrue(Device.waitFor(() -> DatabaseService.getChatMessageByCID(cid).getStatus() == 2, 3000));
        assertTrue(device.screenText().contains("mine_item_tv_message: xin chào :)"));

        binh.say(room, "fine, and you?");
        assertTrue(Device.waitFor(() -> device.screenText().contains("not_mine_item_tv_message: fine, and you?"), 3000));
    }

    @Test
    public void messagesSentOfflineFailAndAreRetriedOrDeleted() throws Exception {
        openChatWithBinh("0911000041");
        network(false);
        send("one");
        // Lets 1.5 s of device time pass between the two sends.
        Device.advance(1500);
        send("two");
        // Sent with the network down, the latest message is stored with status -2.
        assertEquals(-2, DatabaseService.getLastChatMessage(room).getStatus());
        network(true);
        String connected = game.getString(R.string.menu_chat_notify_connected);
        // Waits for the connected notice so that the retry below runs on a live connection.
        assertTrue(Device.waitFor(() -> device.screenText().contains("connection_tv_status: " + connected), 3000));

        // Taps the first view with the error id; the asserts that follow show it was the row of
        // "two".
        device.tap("sdk_mobo_menu_chat_im_mine_item_tv_error");
        device.tap("sdk_mobo_dialog_chat_error_tv_delete");
        Device.pump(200);
        assertFalse(device.screenText().contains("tv_message: two"));
        // Deleting a failed message removes it from the store as well, so "one" becomes the room's
        // last message.
        assertEquals("one", DatabaseService.getLastChatMessage(room).getMessage());

        device.tap("sdk_mobo_menu_chat_im_mine_item_tv_error");
        device.tap("sdk_mobo_dialog_chat_error_tv_retry");
        // M is compared without decoding; URL-encoding leaves "one" unchanged.
        assertEquals("one", binh.nextChat().get("M").getAsString());
        assertTrue(Device.waitFor(() -> DatabaseService.getLastChatMessage(room).getStatus() == 2, 3000));
        // With both failed messages dealt with, no error mark is left on screen.
        assertTrue(device.find("sdk_mobo_menu_chat_im_mine_item_tv_error") == null);
    }

    @Test
    public void pullingDownLoadsOlderPagesUpToTheFirstMessage() throws Exception {
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true); // a finger works the phone, as a pull needs
        openChatWithBinh("0911000081");
        // The chat is left before the burst of messages, so they are stored without the
        // conversation open.
        device.tap("sdk_mobo_header_menu_back_arrow_ll_back");
        for (int i = 1; i < 80; i++) {
            binh.say(room, "m" + i);
        }
        // Together with the first line this makes 80 messages in the room.
        assertTrue(Device.waitFor(() -> DatabaseService.getChatMessageByGroupId(room, "79").size() == 1, 5000)); // 80 stored
        assertTrue(tapRow("sdk_mobo_menu_chat_listview", "Binh"));
        for (int i = 0; i < 4; i++) { // three pages of 20 older messages, then none
            pullDown();
        }
        // The first line of the room showing proves the pulls reached the start of the history.
        assertTrue(device.screenText().contains("not_mine_item_tv_message: hi An"));
        // No spinner after the last pull means the empty fourth load was handled and finished.
        assertNull(device.find("xlistview_header_progressbar"));
    }
}
