/*
 * Checks the account switch dialog in both places it opens: the first phone login of a game with
 * several service accounts, and the game's change-account action after login. In each case the
 * test picks an account, taps login_game, and checks what is reported to the game and which
 * service the store holds as current for the user.
 */
package vn.lanbevan.mobo.switchaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import device.Device;
import mobo.Store;
import vn.lanbevan.mobo.view.LoginTestBase;
import vn.lanbevan.mobo.view.PhoneInputLayer;

public class SwitchAccountTest extends LoginTestBase {
    @Test
    public void firstLoginOfMultiAccountGameAddsAndPicksAnAccount() {
        // Makes the game run as a multi-account game.
        System.setProperty("mobo.multi", "true");
        openLogin(PhoneInputLayer.class);
        type("well_come_ed_phone", "0919000001");
        tap("well_come_bt_next");
        assertTrue(waitLayer(SwitchAccountDialog.class));
        // The user only exists once the phone has been submitted.
        Store.User u = store().byPhone("0919000001");
        // The game must not hear of any login until an account has been picked.
        assertEquals("", gameOutput());
        tap("re_layout1");
        type("well_come_ed_phone", "Second");
        tap("well_come_bt_next");
        // Adding "Second" creates a second service account for the same user.
        assertTrue(Device.waitFor(() -> store().serviceAccounts.get(u.id).size() == 2, 3000));
        // Gives the list 300 ms of looper time and 2 s of device time to redraw before the new row
        // is tapped.
        Device.pump(300);
        Device.advance(2000);
        tap("Second");
        tap("login_game");
        assertTrue(waitForGame("game: login code=0 id=" + u.id + " ", 3000));
        // The current service must be the one just added, the second entry.
        assertEquals(store().serviceAccounts.get(u.id).get(1).serviceId, store().currentService.get(u.id));
    }

    @Test
    public void gameChangeAccountListsAccountsAndSwitches() {
        Store.User u = account("0919000002", "secret1");
        logIn("0919000002", "secret1");
        Store.ServiceAccount other = new Store.ServiceAccount();
        other.serviceId = "77";
        other.name = "Other";
        other.tokenLogin = "t77";
        // Added straight into the store, so the dialog can only show it if it reads the account
        // list fresh.
        store().serviceAccounts.get(u.id).add(other);
        tap("game_changeAccount");
        assertTrue(waitLayer(SwitchAccountDialog.class));
        tap("Other");
        tap("login_game");
        assertTrue(waitForGame("game: logout code=0", 3000));
        assertTrue(Device.waitFor(() -> "77".equals(store().currentService.get(u.id)), 3000));
        // Counts the occurrences: text with "login code=0" twice and more text after it splits
        // into three parts, giving 2 logins, the first one and the one after the switch.
        assertEquals(2, gameOutput().split("login code=0").length - 1);
    }
}
