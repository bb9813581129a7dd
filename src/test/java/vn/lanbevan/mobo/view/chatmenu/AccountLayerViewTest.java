/*
 * Tests the account tab a guest reaches from the Me button's menu: the guest's id 100001 shows,
 * and creating a chat asks the guest for a phone.
 */
package vn.lanbevan.mobo.view.chatmenu;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import device.Device;
import vn.lanbevan.mobo.util.GuiManager2;
import vn.lanbevan.mobo.view.LayerGuestInputPhone;
import vn.lanbevan.mobo.view.OverlayTestBase;

public class AccountLayerViewTest extends OverlayTestBase {
    @Test
    public void guestSeesNotActiveNoticeAndCreateChatAsksForPhone() throws Exception {
        loginAsGuest();
        openAccountTab();
        // For a guest the view with id RelativeLayout1 is absent.
        assertNull(device.find("RelativeLayout1"));
        assertTrue(device.screenText().contains("100001"));
        assertTrue(device.tap("sdk_mobo_menu_chat_btn_create_chat"));
        assertTrue(GuiManager2.getInstance().getCurrentLayer() instanceof LayerGuestInputPhone);
    }

    /**
     * Opens the menu, lets the service handle the intent that tapping popup_game_left starts, then
     * switches to the fourth tab.
     */
    private void openAccountTab() {
        device.tap("my_popup_me_button");
        Device.advance(500);
        device.tap("popup_game_left");
        deliverServiceIntents();
        Device.advance(600);
        device.tap("tab_four");
        Device.advance(600);
    }
}
