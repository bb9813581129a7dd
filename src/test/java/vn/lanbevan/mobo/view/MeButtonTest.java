/*
 * Tests the floating Me button that METouchService shows after a login, using OverlayTestBase to
 * log in, hand the SDK's service intents to one service instance, read the button window's screen
 * position and drag it. The tests cover opening and auto-hiding its menu, snapping to a screen
 * side and saving that position, the logged-out dialog, and chat notices shown beside the button.
 * Time only moves through Device.advance, so each wait below is how long a screen animation or
 * timer gets to run.
 */
package vn.lanbevan.mobo.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.junit.Test;

import device.Device;
import vn.lanbevan.mobo.sdk.chat.model.ModelMoboChat;
import vn.lanbevan.mobo.sdk.chat.utils.ChatUtils;
import vn.lanbevan.sdk.lib.Preference;

public class MeButtonTest extends OverlayTestBase {
    @Test
    public void buttonAfterLoginTapTogglesMenuWhichHidesAfterFiveSeconds() throws Exception {
        loginAsGuest();
        // The button's window needs this time to appear, and it starts on the right half of the
        // screen.
        Device.advance(1500);
        WindowManager.LayoutParams p = meButton();
        assertNotNull(p);
        assertTrue(p.x > game.getResources().getDisplayMetrics().widthPixels / 2);

        // With the button on the right, the tap opens popup_game_left and popup_game stays absent.
        assertTrue(device.tap("my_popup_me_button"));
        Device.advance(500);
        assertNotNull(device.find("popup_game_left"));
        assertNull(device.find("popup_game"));

        // A second tap 950 ms after the first closes the menu, and 1500 ms lets its closing
        // finish.
        Device.advance(450);
        device.tap("my_popup_me_button");
        Device.advance(1500);
        assertNull(device.find("popup_game_left"));

        device.tap("my_popup_me_button");
        Device.advance(500);
        assertNotNull(device.find("popup_game_left"));
        // A menu left open hides by itself within 5000 ms, while the button's window stays.
        Device.advance(5000);
        assertNull(device.find("popup_game_left"));
        assertNotNull(meButton());

        service.destroy(); // the service's end takes every window of the button and its menus with it
        // Every window root is searched, so a leftover menu in any window fails with its id.
        for (String window : WindowManagerGlobal.getInstance().getViewRootNames()) {
            for (String id : new String[] {"my_popup_me_button", "popup_game", "popup_game_left"}) {
                int resId = game.getResources().getIdentifier(id, "id", game.getPackageName());
                assertNull(id, WindowManagerGlobal.getInstance().getRootView(window).findViewById(resId));
            }
        }
    }

    @Test
    public void dragSnapsToNearerSideIsSavedAndOpensMenuOnThatSide() throws Exception {
        loginAsGuest();
        // The finger presses 10 px inside the window and is lifted at y 200, so the window ends at
        // y 190; x 60 is nearer the left edge, so it snaps to 0.
        dragMeButton(60, 200);
        assertEquals(0, meButton().x);
        assertEquals(190, meButton().y);

        device.tap("my_popup_me_button");
        Device.advance(500);
        assertNotNull(device.find("popup_game"));
        assertNull(device.find("popup_game_left"));

        // Opening the event screen goes through the service, which removes the button and saves
        // its position as strings in Preference.
        device.tap("popup_event");
        deliverServiceIntents();
        assertNull(meButton());
        assertEquals("0", Preference.getInstance().get("mebuttonXPosition"));
        assertEquals("190", Preference.getInstance().get("mebuttonYPosition"));

        // Closing the event screen brings the button back at the saved position.
        device.tap("header_close_imageview");
        deliverServiceIntents();
        assertEquals(0, meButton().x);
        assertEquals(190, meButton().y);

        // Lifted at y 40, the finger alone would put the window at 30, yet it ends at 0.
        dragMeButton(100, 40);
        assertEquals(0, meButton().y);
    }

    @Test
    public void loggedOutTapShowsCodeSevenDialogWhoseButtonLogsOut() throws Exception {
        loginAsGuest();
        // With the chat model marked logged out, a tap shows the Code -7 dialog instead of the
        // menu.
        ModelMoboChat.getInstance().setLogout(true);
        device.tap("my_popup_me_button");
        assertTrue(device.screenText().contains("[Code = -7]"));
        // That dialog's button logs out: the SDK login screen returns and the game gets its logout
        // callback.
        device.tap("well_come_text_header");
        Device.waitFor(() -> device.find("login_now") != null, 3000);
        assertNotNull(device.find("login_now"));
        assertTrue(waitForGame("game: logout", 1000));
    }

    @Test
    public void chatNoticeShowsUnreadBadgeOrMessageLine() throws Exception {
        loginAsGuest();
        // Which badge view exists depends on the side the menu opens on, so the test reads
        // whichever one is found.
        notice("{\"type\":\"NON_UNREAD\",\"message\":\"\",\"number\":\"3\"}");
        TextView badge = (TextView) device.find("sdk_mobo_tab_chat_tv_notify_messages");
        assertEquals("3", (badge != null ? badge : (TextView) device.find("sdk_mobo_tab_chat_tv_notify_messages_r")).getText().toString());

        // A CHAT notice shows its text in a message line without opening the menu.
        notice("{\"type\":\"CHAT\",\"message\":\"hello there\",\"number\":\"4\"}");
        assertEquals("hello there", ((TextView) device.find("tv_mess_chat")).getText().toString());
        assertNull(device.find("popup_game_left"));
    }

    /**
     * Sends the chat broadcast with the JSON in its "message" extra, then gives the receiver 500
     * ms to update the screen.
     */
    private void notice(String json) {
        Intent i = new Intent(ChatUtils.chatReceiverAction);
        i.putExtra("message", json);
        game.sendBroadcast(i);
        Device.advance(500);
    }
}
