/*
 * Checks chat rules against the in-process chat server. The rules are: how a two-user room id is
 * ordered, how delivery results set a stored message's status, how a room marked failed counts
 * unread messages, and that an incoming message for a closed chat screen is broadcast with its
 * text unchanged. The test seeds messages straight into DatabaseService before sending, so the
 * status the service writes back can be read by client id.
 */
package vn.lanbevan.mobo.sdk.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import chat.ChatServer;
import device.Device;
import mobo.Store;

import org.junit.Test;

import vn.lanbevan.mobo.sdk.chat.db.DatabaseService;
import vn.lanbevan.mobo.sdk.chat.db.model.DBModelChatMessage;
import vn.lanbevan.mobo.sdk.chat.db.model.DBModelChatRecent;
import vn.lanbevan.mobo.sdk.chat.model.ModelMoboChat;
import vn.lanbevan.mobo.sdk.chat.service.SmartfoxService;
import vn.lanbevan.mobo.sdk.chat.session.ChatTestBase;
import vn.lanbevan.mobo.sdk.chat.utils.ChatUtils;

public class ChatRulesTest extends ChatTestBase {
    @Test
    public void roomOfTwoUsersIsSmallerIdThenLargerNumerically() {
        // Ids compare as numbers, not strings: "99999" comes first though it is longer. Ten-digit
        // ids beyond int range, such as 3000000000, still order correctly.
        assertEquals("99999_100002", ChatUtils.genGroupId("100002", "99999"));
        assertEquals("99999_100002", ChatUtils.genGroupId("99999", "100002"));
        assertEquals("3000000000_3000000001", ChatUtils.genGroupId("3000000001", "3000000000"));
    }

    /**
     * Stores an outgoing message from "me" in the room, using cid both as its numeric id and as
     * its client id, so the send reply can be matched through getChatMessageByCID.
     */
    private static void mine(String room, String cid) {
        DatabaseService.addOrUpdateChatMessage(new DBModelChatMessage(Long.parseLong(cid), "m" + cid, "me", room, "", "", 0, cid, 0, 2));
    }

    @Test
    public void deliverCodesSetMessageStatusAndAFailedRoomCountsUnreadFromZero() throws Exception {
        Store.User me = user("0911000071", "An");
        Store.User binh = user("0911000072", "Binh");
        Store.User chi = user("0911000073", "Chi");
        befriend(me, binh);
        loginAndConnect(me);
        String room = ChatServer.pairRoom(me.id, binh.id);
        mine(room, "101");
        mine(ChatServer.pairRoom(binh.id, chi.id), "102");
        // Binh is a friend in a room that includes me, and that send ends with status 1. The room
        // of Binh and Chi does not include me, and that send ends with -2.
        SmartfoxService.sendTextMessage("to offline Binh", room, "101");
        SmartfoxService.sendTextMessage("to a room not mine", ChatServer.pairRoom(binh.id, chi.id), "102");
        assertTrue(Device.waitFor(() -> DatabaseService.getChatMessageByCID("101").getStatus() == 1
                && DatabaseService.getChatMessageByCID("102").getStatus() == -2, 3000));

        // A recent row for the room with -1, the failed marker this test relies on. After Binh's
        // next message the unread count must start from zero and read 1.
        DBModelChatRecent failed = new DBModelChatRecent(1L, room, "m101", "", "", 1L, "", -1, binh.id, 0);
        DatabaseService.addOrUpdateChatRecent(failed);
        peer(binh).say(room, "back online");
        assertTrue(Device.waitFor(() -> "1".equals(ModelMoboChat.getInstance().getNumberOfChat()), 3000));
        assertEquals(1, DatabaseService.getChatRecentByGroupId(room).getIsRead());
    }

    @Test
    public void aMessageToClosedChatScreensIsNotifiedWithItsExactText() throws Exception {
        Store.User me = user("0911000074", "An");
        Store.User binh = user("0911000075", "Binh");
        befriend(me, binh);
        loginAndConnect(me);
        Peer peer = peer(binh);
        // The text holds "%" and "+", so any formatting or decoding on the way to the broadcast
        // would change it and fail the contains check.
        peer.say(peer.open(me), "100% + more");
        assertTrue(Device.waitFor(() -> shadowOf(game).getBroadcastIntents().stream().anyMatch(i -> ChatUtils.chatReceiverAction.equals(i.getAction())
                && i.getStringExtra("message").contains("100% + more")), 3000));
    }
}
