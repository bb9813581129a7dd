/*
 * Checks that pushes from the in-process chat server reach Anna's local database and chat tab. The
 * pushes are a friend's online state, system messages in room "1" and their deletion, a notice in
 * room "2", and a group created by another user. The chat tab is shown first, so each push can be
 * seen as a view appearing or disappearing.
 */
package vn.lanbevan.mobo.sdk.chat.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import device.Device;
import mobo.Store;
import testsupport.GameTestBase;
import vn.lanbevan.mobo.sdk.chat.db.DatabaseService;
import vn.lanbevan.mobo.sdk.chat.model.ModelMoboChat;
import vn.lanbevan.mobo.util.GuiManager2;

public class ServerPushesTest extends GameTestBase {
    /**
     * The friend row keeps the friend as JSON text, so online state is read by searching for
     * "online":1.
     */
    private static boolean online(String id) {
        return DatabaseService.getFriendById(Long.parseLong(id)).getFriend().contains("\"online\":1");
    }

    @Test
    public void pushesReachDatabaseAndChatTab() throws Exception {
        launch();
        Store.User a = ChatUser.account(servers, "0905000001", "Anna"), b = ChatUser.account(servers, "0905000002", "Binh"),
                c = ChatUser.account(servers, "0905000003", "Chi");
        ChatUser.befriend(servers, a, b);
        ChatUser.signIn(a);
        GuiManager2.getInstance().showLayerByType(1);
        Device.pump(200);

        ChatUser.Peer binh = new ChatUser.Peer(b);
        // Binh's peer logging in must mark his stored row online, and closing it must mark him
        // offline again.
        assertTrue(Device.waitFor(() -> DatabaseService.getFriendById(Long.parseLong(b.id)) != null && online(b.id), 3000));
        binh.close();
        assertTrue(Device.waitFor(() -> !online(b.id), 3000));

        // Both system messages go to room "1". The second must raise its unread count by exactly
        // one over what the first left.
        servers.chat.system(a.id, "1", "1", c.id, "Chi wants to be your friend", null);
        assertTrue(Device.waitFor(() -> device.find("Chi wants to be your friend") != null, 3000));
        assertEquals(1, DatabaseService.getAllMoboMessage().size());
        int unread = DatabaseService.getChatRecentByGroupId("1").getIsRead();
        servers.chat.system(a.id, "1", "1", b.id, "Binh wants to be your friend", null);
        assertTrue(Device.waitFor(() -> device.find("Binh wants to be your friend") != null, 3000));
        assertEquals(unread + 1, (int) DatabaseService.getChatRecentByGroupId("1").getIsRead());

        // Deleting room "1"'s system messages removes them from the screen and from the database.
        servers.chat.deleteSystem(a.id, "1", null);
        assertTrue(Device.waitFor(() -> device.find("Binh wants to be your friend") == null, 3000));
        assertTrue(DatabaseService.getAllMoboMessage().isEmpty());

        servers.chat.system(a.id, "2", "1", "2", "Maintenance tonight", null);
        assertTrue(Device.waitFor(() -> device.find("Maintenance tonight") != null, 3000));

        ChatUser.Peer chi = new ChatUser.Peer(c);
        // Chi creates "Club" with Anna and Binh. It appears in Anna's list, and the recent-chat
        // view must be visible.
        chi.send("createGroup", "userIds", a.id + ";" + b.id, "name", "Club", "request_id", "r1");
        assertTrue(Device.waitFor(() -> device.find("Club") != null, 3000));
        assertTrue(ModelMoboChat.getInstance().isRecentChatVisible());
    }
}
