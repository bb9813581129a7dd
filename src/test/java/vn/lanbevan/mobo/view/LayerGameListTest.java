/*
 * Opens the overlay menu from the floating me button. popup_game_left hides the button and shows
 * the tabbed view. assertTab checks the header title and that only the selected tab's text is
 * orange (#FF8000). The first flow walks the tabs, checking which views each one shows, and closes
 * back to the me button. The second logs in with chat off, sees the unsupported view in the chat
 * tab, then turns chat on through AppFeatureToggles and finds the chat list when the tab reopens.
 */
package vn.lanbevan.mobo.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Color;
import android.widget.TextView;

import org.junit.Test;

import device.Device;
import vn.lanbevan.mobo.model.AppFeatureToggles;
import vn.lanbevan.mobo.sdk.R;

public class LayerGameListTest extends OverlayTestBase {
    @Test
    public void menuOpensOverlayWhoseTabsSwitchHeaderContentAndSelection() throws Exception {
        loginAsGuest();
        device.tap("my_popup_me_button");
        Device.advance(500);
        device.tap("popup_game_left");
        deliverServiceIntents();
        // The me button is gone while the overlay is open.
        assertNull(meButton());
        assertTab("text_1", R.string.Game_tab_game);
        // The game list may appear late. The wait allows up to 3 s, and the assertion after it
        // fails if the list never shows.
        Device.waitFor(() -> device.find("game_list_layout") != null, 3000);
        assertNotNull(device.find("game_list_layout"));
        // The game tab shows neither the chat notification nor the GM support header.
        assertNull(device.find("sdk_mobo_tab_chat_rl_messages_notification"));
        assertNull(device.find("sdk_mobo_header_rl_gm_support"));

        device.tap("tab_there");
        assertTab("text_3", R.string.Game_tab_event);
        assertNotNull(device.find("img_refresh"));

        device.tap("tab_four");
        assertTab("text_4", R.string.Game_tab_account);
        // The refresh view belongs to the event tab and the game list to the game tab, so neither
        // is on the account tab.
        assertNull(device.find("img_refresh"));
        assertNull(device.find("game_list_layout"));

        device.tap("tab_two");
        assertTab("text_2", R.string.Game_tab_chat);

        device.tap("header_close_imageview");
        deliverServiceIntents();
        assertNull(device.find("well_come_text_header"));
        assertNotNull(meButton());
    }

    @Test
    public void chatTurnedOnLaterShowsTheChatListWhenTheChatTabReopens() throws Exception {
        // Chat is off only while the guest logs in and reads settings. finally turns it back on in
        // the store even if login throws.
        servers.api.store.settings.put("chat", false);
        try {
            loginAsGuest();
        } finally {
            servers.api.store.settings.put("chat", true);
        }
        device.tap("my_popup_me_button");
        Device.advance(500);
        device.tap("popup_game_left");
        deliverServiceIntents();
        device.tap("tab_two");
        assertNotNull(device.find("tv_unsupport_content"));
        device.tap("header_close_imageview");
        deliverServiceIntents();

        AppFeatureToggles.getInstance().setChat(true); // as a later settings reply with chat on does
        device.tap("my_popup_me_button");
        Device.advance(500);
        device.tap("popup_chat_left");
        deliverServiceIntents();
        assertNotNull(device.find("tv_nomessage_chat_view")); // the (empty) chat list
        assertNull(device.find("tv_unsupport_content"));
    }

    private void assertTab(String selected, int title) {
        assertEquals(game.getString(title), ((TextView) device.find("well_come_text_header")).getText().toString());
        for (String t : new String[] {"text_1", "text_2", "text_3", "text_4"}) {
            int color = ((TextView) device.find(t)).getCurrentTextColor();
            // For each tab text, the colour must equal #FF8000 exactly when that tab is the
            // selected one. The tab name is the failure message.
            assertEquals(t, t.equals(selected), color == Color.parseColor("#FF8000"));
        }
    }
}
