/*
 * Runs account flows end to end through LoginTestBase helpers, which type into and tap named views
 * and wait for layers, screen text and the fake server's Store. Covers activating a new phone
 * account with an SMS PIN, the self-sent SMS offered after repeated PIN requests, and a guest
 * giving a phone that another account owns. Also covers password change, logout, language and
 * notification settings, and the profile row. Most flows start from loggedIn, which returns the
 * store's user so its server-side fields can be checked after each step.
 */
package vn.lanbevan.mobo.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import device.Device;
import mobo.Store;
import vn.lanbevan.mobo.model.ModelMoboUserInfo;
import vn.lanbevan.mobo.util.PreferenceStore;

public class AccountTabTest extends LoginTestBase {
    /**
     * Creates the account with password secret1, logs in with it, waits for the welcome screen to
     * end, then opens the user center and waits for LayerGameList.
     */
    private Store.User loggedIn(String phone) {
        Store.User u = account(phone, "secret1");
        logIn(phone, "secret1");
        assertTrue(welcomeEnds());
        tap("game_showUserCenter");
        assertTrue(waitLayer(LayerGameList.class));
        return u;
    }

    @Test
    public void newPhoneActivatesWithSmsPin() {
        openLogin(PhoneInputLayer.class);
        type("well_come_ed_phone", "0918000001");
        tap("well_come_bt_next");
        // Typing a phone number that is not in the store creates its user there, and the user is
        // then looked up by that number.
        Store.User u = store().byPhone("0918000001");
        assertTrue(reachesGame(u.id));
        assertTrue(welcomeEnds());
        tap("game_showUserCenter");
        // The user center shows the account id.
        assertTrue(waitText(u.id));
        tap("sdk_mobo_menu_chat_btn_create_chat");
        assertTrue(waitLayer(ActiveAccountLayer.class));
        // well_come_ed_phone0 takes the PIN held in the store, and well_come_ed_phone takes the
        // password to set.
        type("well_come_ed_phone0", pin(u));
        type("well_come_ed_phone", "secret1");
        tap("well_come_bt_next");
        assertTrue(waitText(text("LayerActiveAccount_dialog_active_success_title")));
        // Activation must mark the stored user active and store the typed password.
        assertTrue(u.active);
        assertEquals("secret1", u.password);
        tap(text("LayerActiveAccount_dialog_active_success_left_button"));
        assertTrue(waitLayer(WelcomeLayer.class));
        assertTrue(ModelMoboUserInfo.getInstance().isUserActive());
    }

    @Test
    public void pinAskedTooOftenOffersSelfSentSms() {
        openLogin(PhoneInputLayer.class);
        type("well_come_ed_phone", "0918000007");
        tap("well_come_bt_next");
        assertTrue(welcomeEnds());
        tap("game_showUserCenter");
        tap("sdk_mobo_menu_chat_btn_create_chat");
        assertTrue(waitLayer(ActiveAccountLayer.class));
        // Two resend requests are confirmed. The third tap on well_come_forget must instead show
        // the self-send option with the text "MOBO <id>".
        for (int i = 0; i < 2; i++) {
            tap("well_come_forget");
            tap(text("LayerActiveAccount_dialog_resend_pin_left_button"));
        }
        tap("well_come_forget");
        String id = store().byPhone("0918000007").id;
        assertTrue(waitText("MOBO " + id));
        tap(text("LayerActiveAccount_dialog_self_active_button"));
        // The SMS intent is read from Robolectric's record of started activities, so nothing is
        // sent. It must address 8185 with the same body.
        android.content.Intent sms = org.robolectric.Shadows.shadowOf(game).getNextStartedActivity();
        assertEquals("smsto:8185", sms.getDataString());
        assertEquals("MOBO " + id, sms.getStringExtra("sms_body"));
    }

    @Test
    public void guestGivingAUsedPhoneLogsInAsItsAccount() {
        Store.User owner = account("0918000002", "secret1");
        // Adding another device ties the owner to a device other than this one.
        owner.devices.add("another device");
        openLogin(PhoneInputLayer.class);
        tap("login_now");
        assertTrue(welcomeEnds());
        tap("game_showUserCenter");
        assertTrue(waitLayer(LayerGameList.class));
        tap("sdk_mobo_menu_chat_btn_create_chat");
        assertTrue(waitLayer(LayerGuestInputPhone.class));
        type("welcome_input_phone", "0918000002");
        tap("welcome_bt_next");
        assertTrue(waitText(text("LayerActivePhone_dialog_phone_used_title")));
        tap(text("LayerActivePhone_dialog_phone_used_left_button"));
        // The phone-used dialog, then the change-account dialog, lead to LayerActivePhoneInvalid.
        // Its login path logs the guest out of the game and opens LoginLayer, where the owner's
        // password logs in as the owner.
        tap(text("LayerActiveAccount_dialog_change_account_left_button"));
        assertTrue(waitLayer(LayerActivePhoneInvalid.class));
        tap("active_phone_invalid_login");
        tap(text("LayerActivePhoneInvalid_dialog_change_account_button_right"));
        assertTrue(waitLayer(LoginLayer.class));
        assertTrue(waitForGame("game: logout code=0", 1000));
        type("well_come_ed_phone", "secret1");
        tap("well_come_bt_next");
        assertTrue(reachesGame(owner.id));
    }

    @Test
    public void changePasswordTakesOldAndNew() {
        Store.User u = loggedIn("0918000003");
        tap("RelativeLayout2");
        assertTrue(waitLayer(ChangePasswordLayer.class));
        Device.advance(200);
        // ChangePasswordLayer's first child must be as wide as the layer, checked after 200 ms of
        // advanced time.
        assertEquals(((ChangePasswordLayer) layer()).getWidth(), ((ChangePasswordLayer) layer()).getChildAt(0).getWidth());
        type("editText1", "secret1");
        type("editText2", "newpass1");
        type("editText3", "newpass1");
        tap("mobo_update_save");
        assertTrue(waitText("Đổi mật khẩu thành công"));
        assertEquals("newpass1", u.password);
    }

    @Test
    public void logoutReturnsToPhoneInputAndTellsGame() {
        Store.User u = loggedIn("0918000004");
        tap("RelativeLayout3");
        assertTrue(waitLayer(PhoneInputLayer.class));
        assertTrue(waitForGame("game: logout code=0", 1000));
        assertEquals(null, u.accessToken);
        // The local token may be null or empty. String.valueOf turns null into "null" and replace
        // removes it, so both cases compare as "".
        assertEquals("", String.valueOf(ModelMoboUserInfo.getInstance().getUserAccessToken()).replace("null", ""));
    }

    @Test
    public void settingsChangeLanguageAndNotification() {
        loggedIn("0918000005");
        tap("layout_thongbao");
        assertTrue(waitLayer(SettingLayer.class));
        tap("re_layout_language_parent");
        // Choosing English must store 1 under mobo_language, and the settings text then reads
        // "Notifications: On".
        tapRow("English");
        assertEquals(1, GuiManager2Language());
        assertTrue(waitText("Notifications: On"));
        tap("layout_thongbao");
        tap(text("sdk_mobo_gamelist_account_tb_tt_dialog_off"));
        assertTrue(waitText(text("sdk_mobo_gamelist_account_tb_tt_off")));
        tap("sdk_mobo_header_menu_back_arrow_ll_back");
        // Leaving settings must send a U_UPDATE_USER_INFO command to the fake API within 3 s.
        assertTrue(Device.waitFor(() -> servers.api.received.stream().anyMatch(r -> "U_UPDATE_USER_INFO".equals(r.get("command"))), 3000));
    }

    @Test
    public void profileRowShowsTheAccount() {
        Store.User u = loggedIn("0918000006");
        tap("RelativeLayout1");
        assertTrue(waitLayer(ActiveAccountErrorLayer.class));
        String screen = device.screenText();
        // The profile must show the id, the name "User 0918000006", and the phone followed by "
        // (".
        assertTrue(screen, screen.contains(u.id) && screen.contains("User 0918000006") && screen.contains("0918000006 ("));
    }

    /**
     * Reads the stored language index, which is 0 when unset.
     */
    private static int GuiManager2Language() {
        return PreferenceStore.getInstance().getIntegerOrZero("mobo_language");
    }
}
