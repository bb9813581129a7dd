/*
 * Tests the phone-then-password login through the SDK screens with LoginTestBase's helpers: a
 * correct login, the error dialogs for a bad phone and a bad or empty password, filling the phone
 * from this device's history, and a special number that opens device information instead of
 * logging in.
 */
package vn.lanbevan.mobo.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import vn.lanbevan.mobo.view.chatmenu.DeviceInfoDialog;

public class PhoneLoginTest extends LoginTestBase {
    @Test
    public void knownPhoneLogsInWithPassword() {
        account("0912000001", "secret1");
        logIn("0912000001", "secret1");
    }

    @Test
    public void phoneAndPasswordErrorsShowTheirMessages() {
        account("0912000002", "secret1");
        openLogin(PhoneInputLayer.class);
        // A six-digit phone is rejected before any registerQuickly request reaches the server, as
        // the count check below shows.
        type("well_come_ed_phone", "091200");
        tap("well_come_bt_next");
        assertTrue(waitText(text("error_dialog_phone_invalid")));
        tap(text("error_dialog_button_repeat"));
        assertEquals(0, servers.api.received.stream().filter(r -> "registerQuickly".equals(r.get("command"))).count());

        type("well_come_ed_phone", "0912000002");
        tap("well_come_bt_next");
        assertTrue(waitLayer(LoginLayer.class));
        // Tapping next with no password shows the password prompt dialog.
        tap("well_come_bt_next");
        assertTrue(waitText(text("LayerLogin_password")));
        tap(text("error_dialog_button"));
        type("well_come_ed_phone", "wrong!!");
        tap("well_come_bt_next");
        // A wrong password shows the server's message, leaves LoginLayer on screen and gives the
        // game no login callback.
        assertTrue(waitText("Mật khẩu không đúng"));
        assertTrue(layer() instanceof LoginLayer);
        assertEquals("", gameOutputLogin());
    }

    @Test
    public void phoneHistoryOfThisDeviceFillsThePhone() {
        launch();
        // The user is created after launch with this device's id, so the history list shows this
        // phone.
        store().newUser("0912000003", null, "").devices.add(vn.lanbevan.mobo.util.PhoneInformation.getInstance().getDeviceId());
        tap("game_login");
        assertTrue(waitLayer(PhoneInputLayer.class));
        // Clearing the field shows the history list, whose row is then tapped.
        tap("well_come_bt_clear_layout");
        tapRow("0912000003");
        assertEquals("0912000003", ((android.widget.TextView) device.find("well_come_ed_phone")).getText().toString());
    }

    @Test
    public void secretPhoneOpensDeviceInfo() {
        openLogin(PhoneInputLayer.class);
        // This number opens a device info dialog whose text is copied to the clipboard when
        // tapped.
        type("well_come_ed_phone", "123456789101112");
        tap("well_come_bt_next");
        assertTrue(waitText("Device id : "));
        tap("tv_content");
        android.content.ClipboardManager cm = (android.content.ClipboardManager) game.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertTrue(cm.getText().toString().startsWith("Device id : "));
    }

    /**
     * Returns the game's whole output only when it mentions a login, else an empty string.
     */
    private static String gameOutputLogin() {
        return gameOutput().contains("login") ? gameOutput() : "";
    }
}
