/*
 * Drives the game's SDK buttons end to end. Each test launches SimpleGame, taps a game_* view by
 * id name, and waits for the matching "game: ..." line in the output captured by GameTestBase. It
 * then compares that line with the user the API Store holds and with the SDK's singletons. Each
 * test that logs in uses its own phone number through login, so every test gets a separate Store
 * user.
 */
package cn.vn.gamesdk.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.ellatia.syssetting.GameSystemSetting;


import org.json.JSONObject;
import org.junit.Test;

import bth.vn.game.mobo.R;
import device.Device;
import mobo.Store;
import testsupport.GameTestBase;
import vn.lanbevan.mobo.model.ModelMoboUserInfo;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.paymentsdk.Payment;

public class VNGameSdkTest extends GameTestBase {
    /** The game's login through the SDK's phone screen; returns the server's user. */
    private Store.User login(String phone) {
        launch();
        assertTrue(device.tap("game_login"));
        // The pause flag is already set while the phone screen is up, before the login has
        // finished.
        assertTrue(GameSystemSetting.IsSdkPause());
        assertTrue(device.type("well_come_ed_phone", phone));
        assertTrue(device.tap("well_come_bt_next"));
        // The reply comes back asynchronously, so the test waits up to 5 s for the line.
        assertTrue(waitForGame("game: login code=0", 5000));
        Store.User u = servers.api.store.byPhone(phone);
        // The trailing newline makes the match exact: for id 12, a line carrying id=123 would not
        // match.
        assertTrue(gameOutput().contains("game: login code=0 id=" + u.id + " token=" + u.accessToken + "\n"));
        return u;
    }

    @Test
    public void loginWithoutSessionPausesTheGameUntilThePhoneLoginEnds() {
        Store.User u = login("0912000001");
        assertFalse(GameSystemSetting.IsSdkPause());
        assertEquals(u.accessToken, ModelMoboUserInfo.getInstance().getUserAccessToken());
    }

    @Test
    public void logoutEndsTheSessionAndTellsTheGameOnce() {
        Store.User u = login("0912000002");
        assertTrue(device.tap("game_logout"));
        assertTrue(waitForGame("game: logout code=0", 3000));
        Device.pump(300);
        assertEquals(gameOutput().indexOf("game: logout"), gameOutput().lastIndexOf("game: logout"));
        // The server clears the Store user's token asynchronously, so the test polls for up to 3
        // s.
        assertTrue(Device.waitFor(() -> u.accessToken == null, 3000));
        String token = ModelMoboUserInfo.getInstance().getUserAccessToken();
        // The local session may end up either null or empty.
        assertTrue(token == null || token.isEmpty());
    }

    @Test
    public void payIsUnpaidUnlessBillingPays() {
        login("0912000003");
        assertTrue(device.tap("game_pay"));
        // Without the billing switch, pay reports -1. The finally block resets the static switch
        // so later tests see unpaid billing again.
        assertTrue(waitForGame("game: pay code=-1", 3000));
        Payment.setPaidForTest(true);
        try {
            assertTrue(device.tap("game_pay"));
            assertTrue(waitForGame("game: pay code=0", 3000));
        } finally {
            Payment.setPaidForTest(false);
        }
    }

    @Test
    public void userCenterOpensTheAccountTab() {
        Store.User u = login("0912000004");
        assertTrue(device.tap("game_showUserCenter"));
        // The expected text is the account-not-active string formatted with this user's id.
        assertEquals(String.format(game.getString(R.string.menu_chat_account_not_active), u.id),
                ((TextView) device.find("tv_nomessage")).getText().toString());
    }

    @Test
    public void changeAccountShowsTheAccountSwitcher() {
        Store.User u = login("0912000005");
        assertTrue(device.tap("game_changeAccount"));
        assertNotNull(device.find("login_game"));
        assertEquals("MoboID: " + u.id, ((TextView) device.find("textView2")).getText().toString());
    }

    @Test
    public void reLoginShowsTheLoginScreen() {
        login("0912000006");
        // The phone field is absent after the login, so finding it after the tap shows that
        // reLogin opened the screen.
        assertNull(device.find("well_come_ed_phone"));
        assertTrue(device.tap("game_reLogin"));
        assertNotNull(device.find("well_come_ed_phone"));
    }

    @Test
    public void sendGameInfoIsKeptForTheEventTab() throws Exception {
        // No login is needed. The game's sendGameInfo values are kept by MoboSDK and read back
        // here as JSON.
        launch();
        assertTrue(device.tap("game_sendGameInfo"));
        JSONObject info = new JSONObject(MoboSDK.getInfoGame());
        assertEquals("1001", info.getString("character_id"));
        assertEquals("Hero", info.getString("character_name"));
        assertEquals("1", info.getString("server_id"));
    }
}
