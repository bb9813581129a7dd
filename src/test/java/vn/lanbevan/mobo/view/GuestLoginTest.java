/*
 * Covers the guest ("login now") path. A guest is created with an empty phone and reaches the game
 * without being activated. On Wi-Fi without a MAC, the guest is stored under the raw ANDROID_ID.
 * An invalid phone given by a guest only shows an error and does not log out. A device already on
 * a phone account is offered that account's login instead.
 */
package vn.lanbevan.mobo.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import mobo.Store;
import vn.lanbevan.mobo.model.ModelMoboUserInfo;
import vn.lanbevan.mobo.util.PhoneInformation;

public class GuestLoginTest extends LoginTestBase {
    @Test
    public void loginNowMakesGuestAndReachesGame() {
        openLogin(PhoneInputLayer.class);
        tap("login_now");
        assertTrue(waitLayer(WelcomeLayer.class));
        // No account is created earlier in this flow, so the first stored user is taken as the
        // guest.
        Store.User guest = store().users.values().iterator().next();
        assertEquals("", guest.phone);
        assertTrue(reachesGame(guest.id));
        assertEquals(false, ModelMoboUserInfo.getInstance().isUserActive());
    }

    @Test
    public void aGuestOnAPhoneWithoutAWifiMacIsKeptUnderItsAndroidId() {
        WifiInfo noMac = ShadowWifiInfo.newInstance();
        shadowOf(noMac).setMacAddress(null);
        // With no MAC, the device id is the ANDROID_ID itself, so the guest's device list must be
        // exactly ["5e1f"].
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class)).setConnectionInfo(noMac);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f");
        openLogin(PhoneInputLayer.class);
        tap("login_now");
        assertTrue(waitLayer(WelcomeLayer.class));
        assertEquals(Collections.singletonList("5e1f"), new ArrayList<>(store().users.values().iterator().next().devices));
    }

    @Test
    public void guestBadPhoneOnlyShowsTheError() {
        openLogin(PhoneInputLayer.class);
        tap("login_now");
        assertTrue(welcomeEnds());
        tap("game_showUserCenter");
        tap("sdk_mobo_menu_chat_btn_create_chat");
        assertTrue(waitLayer(LayerGuestInputPhone.class));
        // "123" is refused. After the error is dismissed, the same layer stays open and the game
        // output contains no logout.
        type("welcome_input_phone", "123");
        tap("welcome_bt_next");
        assertTrue(waitText("Số điện thoại không hợp lệ"));
        tap(text("error_dialog_button"));
        assertTrue(waitLayer(LayerGuestInputPhone.class));
        assertEquals(false, gameOutput().contains("logout"));
    }

    @Test
    public void deviceWithPhoneAccountOffersItsLogin() {
        launch();
        Store.User u = account("0914000001", "secret1");
        tap("game_login");
        assertTrue(waitLayer(PhoneInputLayer.class));
        // The device is added after PhoneInputLayer opened, so only the login_now tap can find it.
        u.devices.add(PhoneInformation.getInstance().getDeviceId());
        tap("login_now");
        // The message names the account id. Its OK button leads to LoginLayer, where only the
        // password is typed.
        assertTrue(waitText("Thiết bị này đã có tài khoản " + u.id));
        tap(text("error_dialog_button_ok"));
        assertTrue(waitLayer(LoginLayer.class));
        type("well_come_ed_phone", "secret1");
        tap("well_come_bt_next");
        assertTrue(reachesGame(u.id));
    }
}
