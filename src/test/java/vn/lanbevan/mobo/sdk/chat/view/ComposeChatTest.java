package vn.lanbevan.mobo.sdk.chat.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import device.Device;
import mobo.Store;

import java.net.URLDecoder;

import org.junit.Test;

import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.sdk.chat.db.DatabaseService;
import vn.lanbevan.mobo.sdk.chat.model.ModelMoboChat;
import vn.lanbevan.mobo.sdk.chat.session.ChatTestBase;

public class ComposeChatTest extends ChatTestBase {
    private Peer binh;
    private String room;

    /** An and Binh are friends; Binh opened their room and said hi; An opens it from the chat tab. */
    private void openChatWithBinh(String phone) throws Exception {
        Store.User me = user(phone, "An");
        Store.User friend = user(phone + "9", "Binh");
        befriend(me, friend);
        loginAndConnect(me);
        binh = peer(friend);
        room = binh.open(me);
        binh.say(room, "hi An");
        assertTrue(Device.waitFor(() -> "1".equals(ModelMoboChat.getInstance().getNumberOfChat()), 3000));
        device.tap("game_showUserCenter");
        device.tap("tab_two");
        assertTrue(tapRow("sdk_mobo_menu_chat_listview", "Binh"));
    }

    private void send(String text) {
        device.type("sdk_mobo_footer_menu_chat_compose_et_input", text);
        device.tap("sdk_mobo_footer_menu_chat_compose_btn_submit");
    }

    @Test
    public void conversationShowsHistorySendsAndReceives() throws Exception {
        openChatWithBinh("0911000031");
        assertTrue(device.screenText().contains("not_mine_item_tv_message: hi An"));

        send("xin chào :)");
        JsonObject got = binh.nextChat();
        assertEquals(room, got.get("R").getAsString());
        assertEquals("xin chào :)", URLDecoder.decode(got.get("M").getAsString(), "UTF-8"));
        String cid = got.get("CID").getAsString();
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
        Device.advance(1500);
        send("two");
        assertEquals(-2, DatabaseService.getLastChatMessage(room).getStatus());
        network(true);
        String connected = game.getString(R.string.menu_chat_notify_connected);
        assertTrue(Device.waitFor(() -> device.screenText().contains("connection_tv_status: " + connected), 3000));

        device.tap("sdk_mobo_menu_chat_im_mine_item_tv_error");
        device.tap("sdk_mobo_dialog_chat_error_tv_delete");
        Device.pump(200);
        assertFalse(device.screenText().contains("tv_message: two"));
        assertEquals("one", DatabaseService.getLastChatMessage(room).getMessage());

        device.tap("sdk_mobo_menu_chat_im_mine_item_tv_error");
        device.tap("sdk_mobo_dialog_chat_error_tv_retry");
        assertEquals("one", binh.nextChat().get("M").getAsString());
        assertTrue(Device.waitFor(() -> DatabaseService.getLastChatMessage(room).getStatus() == 2, 3000));
        assertTrue(device.find("sdk_mobo_menu_chat_im_mine_item_tv_error") == null);
    }
}
