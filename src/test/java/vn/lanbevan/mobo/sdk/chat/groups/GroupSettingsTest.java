/*
 * Exercises the group settings screens of the signed-in user Anna against the in-process chat
 * server, with Binh as a SmartFox peer who creates groups and observes the commands he receives.
 * makeGroup has Binh create "Team" and waits until the server room and Anna's recent row exist.
 * openGroupSettings then opens the group and its settings and checks the member count and names.
 * Tests read the fields that makeGroup sets, so it runs first. Changes are checked in the server's
 * Room, Binh's received commands and Anna's local database.
 */
package vn.lanbevan.mobo.sdk.chat.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import chat.ChatServer;
import device.Device;
import mobo.Store;
import testsupport.GameTestBase;
import vn.lanbevan.mobo.sdk.chat.db.DatabaseService;
import vn.lanbevan.mobo.util.GuiManager2;

public class GroupSettingsTest extends GameTestBase {
    /**
     * Set by makeGroup or by the test itself. d is Dung, Anna's friend outside the group, used by
     * the add-member tests.
     */
    private Store.User a, d;
    private ChatUser.Peer binh;
    private ChatServer.Room room;

    /** Binh makes the group "Team" of Anna, Binh and Chi. */
    private void makeGroup() throws Exception {
        launch();
        a = ChatUser.account(servers, "0901000001", "Anna");
        Store.User b = ChatUser.account(servers, "0901000002", "Binh"), c = ChatUser.account(servers, "0901000003", "Chi");
        d = ChatUser.account(servers, "0901000004", "Dung");
        ChatUser.befriend(servers, a, d);
        ChatUser.signIn(a);
        binh = new ChatUser.Peer(b);
        // Binh creates the group with Anna and Chi, whose ids are joined by ";".
        binh.send("createGroup", "userIds", a.id + ";" + c.id, "name", "Team", "request_id", "r1");
        assertTrue(Device.waitFor(() -> servers.chat.rooms.values().stream().anyMatch(r -> r.members.contains(a.id)), 3000));
        // The server picks the room id, so the room is found by Anna's membership.
        room = servers.chat.rooms.values().stream().filter(r -> r.members.contains(a.id)).findFirst().get();
        assertTrue(Device.waitFor(() -> DatabaseService.getChatRecentByGroupId(room.id) != null, 3000));
    }

    private void openGroupSettings() throws Exception {
        openGroupSettings(() -> { });
    }

    /** Anna opens the group from the chat tab, then, after inTheRoom, its settings. */
    private void openGroupSettings(Runnable inTheRoom) throws Exception {
        makeGroup();
        GuiManager2.getInstance().showLayerByType(1);
        assertTrue(Device.waitFor(() -> device.find("Team") != null, 3000));
        assertTrue(ChatUser.tapRow(device, "Team"));
        inTheRoom.run();
        assertTrue(device.tap("sdk_mobo_header_menu_back_arrow_ll_setting"));
        // The count shows 2, the members other than Anna, and the names follow as Binh then Chi
        // before the delete row.
        assertTrue(Device.waitFor(() -> device.screenText().contains("(2)\n") && device.screenText().contains("\nBinh\nChi\nsdk_mobo_menu_chat_setting_group_tv_delete"), 3000));
    }

    @Test
    public void groupSettingsRenameDeleteAndLeave() throws Exception {
        openGroupSettings();
        // A saved rename must reach Binh as groupInfoChanged, the server room, Anna's stored group
        // row and her local message history.
        device.type("sdk_mobo_menu_chat_setting_group_et_name", "Crew");
        assertTrue(device.tap("sdk_mobo_menu_chat_setting_group_btn_save_name"));
        assertTrue(Device.waitFor(() -> binh.received.contains("groupInfoChanged"), 3000));
        assertEquals("Crew", room.name);
        assertEquals("Crew", DatabaseService.getGroupMemberByGroupId(room.id).getName());
        assertTrue(Device.waitFor(() -> !DatabaseService.getChatMessageByGroupId(room.id, "0").isEmpty(), 3000));
        device.type("sdk_mobo_menu_chat_setting_group_et_name", "Team");
        assertTrue(device.tap("sdk_mobo_menu_chat_setting_group_btn_save_name"));
        assertTrue(Device.waitFor(() -> "Team".equals(room.name), 3000));

        // Deleting with confirmation clears the local history and the recent row and returns to
        // the chat tab. Anna stays a member, which the leave step relies on.
        assertTrue(device.tap("sdk_mobo_menu_chat_setting_group_rl_delete"));
        assertTrue(device.tap("btnMoboDialog2"));
        assertTrue(DatabaseService.getChatMessageByGroupId(room.id, "0").isEmpty());
        assertNull(DatabaseService.getChatRecentByGroupId(room.id));
        assertTrue(device.screenText().contains("well_come_text_header: Chat"));

        // Settings are reopened directly, since deleting left the group's screen.
        GuiManager2.getInstance().showGroupSetting();
        assertTrue(device.tap("sdk_mobo_menu_chat_setting_group_rl_leave"));
        assertTrue(device.tap("btnMoboDialog2"));
        assertTrue(Device.waitFor(() -> binh.received.contains("userLeaveGroup"), 3000));
        assertFalse(room.members.contains(a.id));
        assertTrue(Device.waitFor(() -> device.screenText().contains("well_come_text_header: Chat"), 3000));
    }

    @Test
    public void settingsOfAGroupNotYetStoredShowItsMembers() throws Exception {
        // Removes the stored member row once the group is open. The member check in
        // openGroupSettings then proves settings list the members without it.
        openGroupSettings(() -> DatabaseService.deleteGroupMember(room.id));
    }

    @Test
    public void theCreatorsRenameIsRecordedInTheGroup() throws Exception {
        launch();
        a = ChatUser.account(servers, "0901000001", "Anna");
        Store.User b = ChatUser.account(servers, "0901000002", "Binh"), c = ChatUser.account(servers, "0901000003", "Chi");
        ChatUser.befriend(servers, a, b);
        ChatUser.befriend(servers, a, c);
        ChatUser.signIn(a);
        binh = new ChatUser.Peer(b);
        GuiManager2.getInstance().showComposeMessage();
        assertTrue(Device.waitFor(() -> device.find("Chi") != null, 3000));
        assertTrue(ChatUser.tapRow(device, "Binh"));
        assertTrue(ChatUser.tapRow(device, "Chi"));
        Device.advance(1500);
        assertTrue(device.tap("sdk_mobo_menu_chat_compose_message_btn_create"));
        assertTrue(Device.waitFor(() -> binh.received.contains("groupAdded") && device.find("sdk_mobo_header_menu_back_arrow_ll_setting") != null, 3000));
        // isGroup 1 picks the new group among the rooms Anna belongs to.
        room = servers.chat.rooms.values().stream().filter(r -> r.members.contains(a.id) && r.isGroup == 1).findFirst().get();
        assertTrue(device.tap("sdk_mobo_header_menu_back_arrow_ll_setting"));
        device.type("sdk_mobo_menu_chat_setting_group_et_name", "Crew");
        assertTrue(device.tap("sdk_mobo_menu_chat_setting_group_btn_save_name"));
        assertTrue(Device.waitFor(() -> binh.received.contains("groupInfoChanged"), 3000));
        assertTrue(Device.waitFor(() -> DatabaseService.getChatMessageByGroupId(room.id, "0").stream().anyMatch(m -> m.getType() == 5), 3000));
    }

    @Test
    public void addMemberToGroupOnASecondOpening() throws Exception {
        openGroupSettings();
        // Backing out and reopening settings checks that add member works on the second opening.
        assertTrue(device.tap("sdk_mobo_header_menu_back_arrow_ll_back"));
        assertTrue(device.tap("sdk_mobo_header_menu_back_arrow_ll_setting"));
        assertTrue(device.tap("sdk_mobo_menu_chat_setting_group_ll_add_member"));
        assertTrue(Device.waitFor(() -> device.find("Dung") != null, 3000));
        assertTrue(ChatUser.tapRow(device, "Dung"));
        assertTrue(device.tap("sdk_mobo_menu_chat_compose_message_btn_create"));
        // Adding Dung reaches Binh as userJoinGroup, the server room, an "added" status line in
        // the chat and Anna's stored members. Settings then count 3.
        assertTrue(Device.waitFor(() -> binh.received.contains("userJoinGroup"), 3000));
        assertTrue(room.members.contains(d.id));
        assertTrue(Device.waitFor(() -> device.screenText().contains("sdk_mobo_menu_chat_im_group_status_item_tv_added"), 3000));
        assertTrue(DatabaseService.getGroupMemberByGroupId(room.id).getMembers().contains("Dung"));
        GuiManager2.getInstance().showGroupSetting();
        assertTrue(Device.waitFor(() -> device.screenText().contains("(3)\n") && device.screenText().contains("\nBinh\nChi\nDung\n"), 3000));
    }

    @Test
    public void aMemberLearnsWhoAnotherMemberAdded() throws Exception {
        makeGroup();
        // Here Binh adds Dung. Anna's client must update its stored members from the push alone
        // and show an "added" line naming Dung when she opens the group.
        binh.send("addUserToGroup", "groupId", room.id, "userIds", d.id, "request_id", "r2");
        assertTrue(Device.waitFor(() -> DatabaseService.getGroupMemberByGroupId(room.id).getMembers().contains("Dung"), 3000));
        GuiManager2.getInstance().showLayerByType(1);
        assertTrue(Device.waitFor(() -> device.find("Team") != null, 3000));
        assertTrue(ChatUser.tapRow(device, "Team"));
        assertTrue(Device.waitFor(() -> device.screenText().contains("sdk_mobo_menu_chat_im_group_status_item_tv_added: Dung "), 3000));
    }
}
