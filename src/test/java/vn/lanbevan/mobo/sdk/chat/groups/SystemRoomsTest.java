/*
 * Runs the chat assistant's system rooms end to end against the test chat server: friend-request
 * messages in group "1" and admin notices in group "2". Each test seeds a system message on the
 * server and signs the user in. It waits until the message reaches the local chat store, then
 * opens the chat layer and works it by taps on view ids and row texts. The server's invite,
 * friendship and message collections and the local database are then checked for each accept, deny
 * or delete.
 */
package vn.lanbevan.mobo.sdk.chat.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import chat.ChatServer;
import device.Device;
import mobo.Store;
import testsupport.GameTestBase;
import vn.lanbevan.mobo.sdk.chat.db.DatabaseService;
import vn.lanbevan.mobo.util.GuiManager2;

public class SystemRoomsTest extends GameTestBase {
    /**
     * Records a pending request under the key "fromId>toId", holding the cid of the system message
     * sent to the invited user. The deny step below waits on this map becoming empty.
     */
    private void invite(Store.User from, Store.User to) {
        servers.chat.invites.put(from.id + ">" + to.id, servers.chat.system(to.id, "1", "1", from.id, from.fullname + " wants to be your friend", null).cid);
    }

    @Test
    public void assistantAcceptsAndDeniesFriendRequests() throws Exception {
        launch();
        Store.User a = ChatUser.account(servers, "0904000001", "Anna"), b = ChatUser.account(servers, "0904000002", "Binh"),
                c = ChatUser.account(servers, "0904000003", "Chi");
        // The request is seeded before sign-in, so it has to arrive as part of the login sync and
        // not as a live push.
        invite(b, a);
        ChatUser.signIn(a);
        // The inviter is connected as a separate client so the test can see what the server
        // forwards to them when the request is accepted.
        ChatUser.Peer binh = new ChatUser.Peer(b);
        // The layer is opened only once the message is in the local store, so its row exists when
        // the list is drawn.
        assertTrue(Device.waitFor(() -> DatabaseService.getChatRecentByGroupId("1") != null, 3000));
        GuiManager2.getInstance().showLayerByType(1);
        assertTrue(Device.waitFor(() -> device.find("Binh wants to be your friend") != null, 3000));
        assertTrue(ChatUser.tapRow(device, "Binh wants to be your friend"));
        assertTrue(Device.waitFor(() -> device.find("sdk_mobo_chat_assistant_mobo_friend_request_ll_accept") != null, 3000));
        assertTrue(device.tap("sdk_mobo_chat_assistant_mobo_friend_request_ll_accept"));
        assertTrue(Device.waitFor(() -> binh.received.contains("AcceptFriend"), 3000));
        // Accepting has to change the server's friendship set, not just the screen; the pair key
        // is the same one the server uses for the two users' room.
        assertTrue(servers.api.store.friendships.contains(ChatServer.pairRoom(a.id, b.id)));
        assertTrue(Device.waitFor(() -> device.screenText().contains("You and Binh are now friends"), 3000));

        // A second request is pushed while the assistant screen is already open, so it has to
        // appear live.
        invite(c, a);
        assertTrue(Device.waitFor(() -> device.find("Chi wants to be your friend") != null, 3000));
        assertTrue(device.tap("sdk_mobo_chat_assistant_mobo_friend_request_ll_deny"));
        // Deny goes through a confirmation dialog; without this second tap nothing is sent.
        assertTrue(device.tap("btnMoboDialog2"));
        // The map has held two keys, so this wait passes only if the accepted request was removed
        // as well as the denied one.
        assertTrue(Device.waitFor(() -> servers.chat.invites.isEmpty(), 3000));
        assertFalse(servers.api.store.friendships.contains(ChatServer.pairRoom(a.id, c.id)));
        assertTrue(Device.waitFor(() -> device.find("Chi wants to be your friend") == null, 3000));
    }

    @Test
    public void adminNoticesShownAndDeleted() throws Exception {
        launch();
        Store.User a = ChatUser.account(servers, "0904000011", "Anna");
        // The returned message object is kept so the delete below can be checked against the
        // server's own list.
        ChatServer.SysMsg first = servers.chat.system(a.id, "2", "0", "2", "Server maintenance at 22:00", null);
        ChatUser.signIn(a);
        assertTrue(Device.waitFor(() -> DatabaseService.getChatRecentByGroupId("2") != null, 3000));
        GuiManager2.getInstance().showLayerByType(1);
        assertTrue(Device.waitFor(() -> device.find("Server maintenance at 22:00") != null, 3000));
        assertTrue(ChatUser.tapRow(device, "Server maintenance at 22:00"));
        assertTrue(Device.waitFor(() -> device.find("sdk_mobo_chat_assistant_mobo_lv_notice") != null
                && device.find("Server maintenance at 22:00") != null, 3000));

        // The only notice, ticked in delete mode (the list's row 0 is its pull header) and deleted alone.
        assertTrue(device.tap("sdk_mobo_header_menu_back_arrow_ll_delete"));
        assertTrue(ChatUser.tapRow(device, "Server maintenance at 22:00"));
        // The delete button's label carries the ticked count, here one row.
        assertNotNull(device.find("Xóa(1)"));
        // Lets 600 ms of device time pass before the next tap.
        Device.advance(600);
        assertTrue(device.tap("sdk_mobo_chat_assistant_mobo_ll_delete_single_sub"));
        assertTrue(device.tap("btnMoboDialog2"));
        // A single delete must remove the message on the server as well as from the screen.
        assertTrue(Device.waitFor(() -> !servers.chat.systemMessages.contains(first)
                && device.find("Server maintenance at 22:00") == null, 3000));

        // Arrives while the notice list is still open in delete mode.
        servers.chat.system(a.id, "2", "0", "2", "New event tomorrow", null);
        assertTrue(Device.waitFor(() -> device.find("New event tomorrow") != null, 3000));
        Device.advance(600);
        // Leaving delete mode and entering it again must clear the earlier ticks; the next check
        // relies on that.
        assertTrue(device.tap("sdk_mobo_header_menu_back_arrow_ll_back_deleting"));
        Device.advance(600);
        assertTrue(device.tap("sdk_mobo_header_menu_back_arrow_ll_delete"));
        assertNull(device.find("sdk_mobo_chat_assistant_mobo_ll_delete_single")); // nothing ticked any more
        Device.advance(600);
        // Delete-all is checked in the local database, and unlike the single delete no
        // confirmation tap follows it.
        assertTrue(device.tap("sdk_mobo_chat_assistant_mobo_ll_delete_all"));
        assertTrue(Device.waitFor(() -> DatabaseService.getAllMoboMessage().isEmpty(), 3000));
        assertTrue(device.find("New event tomorrow") == null);
    }
}
