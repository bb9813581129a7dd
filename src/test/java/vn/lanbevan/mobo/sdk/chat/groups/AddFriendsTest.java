/*
 * Runs the add-friend screens of a launched game against the in-process servers. The nearby list
 * needs a GPS fix, and the contacts list reads the Contacts provider. nearbyAfterRetryWithGps
 * takes the nearby tab through its no-GPS view, sets a last known location and taps retry, so the
 * client uploads that position and fetches users near it. Peers are plain SmartFox clients that
 * record received commands, so each invite is checked both on the server and at the receiver.
 */
package vn.lanbevan.mobo.sdk.chat.groups;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import device.Device;
import mobo.Store;
import testsupport.GameTestBase;
import vn.lanbevan.mobo.sdk.chat.view.LayerMenuChatContactAddFriend;
import vn.lanbevan.mobo.util.GuiManager2;

public class AddFriendsTest extends GameTestBase {
    @Test
    @Config(qualifiers = "land")
    public void friendsNearbyAfterRetryWithGps() throws Exception {
        launch();
        Store.User a = ChatUser.account(servers, "0902000001", "Anna"), b = ChatUser.account(servers, "0902000002", "Binh");
        // Binh's stored position lies near the fix set later, and the screen shows a distance text
        // of 18 for him.
        servers.chat.locations.put(b.id, new double[] {21.0300, 105.8550});
        ChatUser.signIn(a);
        ChatUser.Peer binh = new ChatUser.Peer(b);
        nearbyAfterRetryWithGps();
        assertTrue(Device.waitFor(() -> device.find("Binh") != null, 3000));
        // The server must hold exactly the fix given to the phone as Anna's location, which proves
        // the client uploaded it.
        assertArrayEquals(new double[] {21.0285, 105.8542}, servers.chat.locations.get(a.id), 1e-9);
        assertTrue(device.screenText().contains("sdk_mobo_chat_friends_location_tv_distance: 18"));

        // Tapping add delivers InviteFriend to Binh. The server keys invites as "from>to", and the
        // row switches to the request-sent icon.
        assertTrue(device.tap("sdk_mobo_chat_friends_location_ll_add"));
        assertTrue(Device.waitFor(() -> binh.received.contains("InviteFriend"), 3000));
        assertTrue(servers.chat.invites.containsKey(a.id + ">" + b.id));
        assertTrue(device.find("sdk_mobo_chat_friends_location_iv_request_sent") != null);
    }

    @Test
    @Config(qualifiers = "land")
    public void nobodyNearbyShowsEmptyView() throws Exception {
        launch();
        Store.User a = ChatUser.account(servers, "0902000011", "Anna");
        // With no stored locations nobody is near Anna, so the list view is replaced by the empty
        // view.
        servers.chat.locations.clear();
        ChatUser.signIn(a);
        nearbyAfterRetryWithGps();
        assertTrue(Device.waitFor(() -> device.find("sdk_mobo_menu_chat_friends_location_empty_view") != null, 3000));
        assertNull(device.find("sdk_mobo_menu_chat_friends_location_lv_friend_nearby"));
        servers.chat.locations.remove(a.id); // not nearby for the other tests of this class
    }

    /** Opens the nearby tab without a fix (the no-GPS view), gives the phone a fix and taps retry. */
    private void nearbyAfterRetryWithGps() {
        // Layer type 1 shows the chat tab, whose header holds the add-friend button.
        GuiManager2.getInstance().showLayerByType(1);
        assertTrue(Device.waitFor(() -> device.find("sdk_mobo_header_menu_layout_compose_add_friend") != null, 3000));
        assertTrue(device.tap("sdk_mobo_header_menu_layout_compose_add_friend"));
        assertTrue(Device.waitFor(() -> device.find("sdk_mobo_menu_chat_friends_location_no_gps") != null, 3000));

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(21.0285);
        here.setLongitude(105.8542);
        shadowOf(game.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Device.advance(1000);
        assertTrue(device.tap("sdk_mobo_menu_chat_friends_location_btn_retry"));
    }

    @Test
    public void friendsFromContactsInviteAndSms() throws Exception {
        launch();
        Store.User a = ChatUser.account(servers, "0903000001", "Anna"), b = ChatUser.account(servers, "0903000002", "Binh");
        // BOOK is static, so it is cleared first. Insertion order gives Binh index 0 and Grandma
        // index 1 as their ids in Contacts.
        Contacts.BOOK.clear();
        Contacts.BOOK.put("Binh (phone)", "+84 903000002");
        Contacts.BOOK.put("Grandma", "0912 345 678");
        // Registers the provider under the contacts authority, so the screen's ContactsContract
        // queries reach it.
        Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts");
        ChatUser.signIn(a);
        ChatUser.Peer binh = new ChatUser.Peer(b);
        game.addContentView(new LayerMenuChatContactAddFriend(game), new ViewGroup.LayoutParams(-1, -1));
        assertTrue(Device.waitFor(() -> device.find("sdk_mobo_chat_friends_contact_mobo_tv_name") != null, 3000));
        // Spaces and the plus sign are stripped from numbers. Binh's number belongs to an account,
        // so he is listed with Mobo users, and Grandma's number appears in the other list.
        assertTrue(device.screenText().contains("sdk_mobo_chat_friends_contact_mobo_tv_phone_no: Binh (phone) / 84903000002"));
        assertTrue(device.screenText().contains("sdk_mobo_chat_friends_contact_not_mobo_tv_phone_no: 0912345678"));

        assertTrue(device.tap("sdk_mobo_chat_friends_contact_mobo_iv_invite"));
        assertTrue(Device.waitFor(() -> binh.received.contains("InviteFriend"), 3000));
        assertTrue(Device.waitFor(() -> device.find("sdk_mobo_chat_friends_contact_mobo_iv_request_sent") != null, 3000));

        assertTrue(device.tap("sdk_mobo_chat_friends_contact_not_mobo_iv_request_add"));
        // Adding a contact who has no account starts an sms: intent to the stripped number, and
        // the row then shows the sent icon.
        Intent sms = shadowOf(game).getNextStartedActivity();
        assertEquals("sms:0912345678", sms.getDataString());
        assertTrue(device.find("sdk_mobo_chat_friends_contact_not_mobo_iv_send_add") != null);
    }
}
