/*
 * Covers forgot password from LoginLayer. The helper creates an account with oldpass1, opens
 * CreateNewPasswordLayer and checks that the store holds a PIN for the user. The correct PIN sets
 * the new password and logs in. A two-digit PIN gets the wrong_pin dialog, a wrong four-digit PIN
 * gets the server's wrong-PIN text, and the password stays unchanged.
 */
package vn.lanbevan.mobo.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import mobo.Store;

public class ForgotPasswordTest extends LoginTestBase {
    private Store.User forgetFromLoginLayer(String phone) {
        Store.User u = account(phone, "oldpass1");
        openLogin(PhoneInputLayer.class);
        type("well_come_ed_phone", phone);
        tap("well_come_bt_next");
        assertTrue(waitLayer(LoginLayer.class));
        tap("well_come_forget");
        assertTrue(waitLayer(CreateNewPasswordLayer.class));
        assertTrue(pin(u) != null);
        return u;
    }

    @Test
    public void pinFromSmsSetsNewPasswordAndLogsIn() {
        Store.User u = forgetFromLoginLayer("0917000001");
        type("well_come_ed_phone0", pin(u));
        type("well_come_ed_phone", "newpass1");
        tap("well_come_bt_next");
        assertTrue(waitText("Đổi mật khẩu thành công"));
        tap(text("error_dialog_button_ok"));
        assertTrue(reachesGame(u.id));
        assertEquals("newpass1", u.password);
    }

    @Test
    public void wrongPinIsRefused() {
        Store.User u = forgetFromLoginLayer("0917000002");
        // "12" is too short and must bring up the wrong_pin dialog.
        type("well_come_ed_phone0", "12");
        type("well_come_ed_phone", "newpass1");
        tap("well_come_bt_next");
        assertTrue(waitText(text("LayerCreateNewPassword_dialog_wrong_pin")));
        tap(text("error_dialog_button_ok"));
        // Picks a four-digit PIN that differs from the real one: "1111" if the PIN is "0000", and
        // "0000" otherwise.
        type("well_come_ed_phone0", pin(u).equals("0000") ? "1111" : "0000");
        tap("well_come_bt_next");
        assertTrue(waitText("Mã PIN không đúng"));
        assertEquals("oldpass1", u.password);
    }
}
