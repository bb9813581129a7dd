/*
 * Covers Facebook connect from PhoneInputLayer. A new Facebook user is asked for a phone on
 * FacebookInputPhoneLayer, with a hint formatted with the Facebook name, and then reaches the game
 * with a Facebook token in the store. A phone already owned by a Mobo account requires logging in
 * with its password, after which Facebook connect alone logs into that same account.
 */
package vn.lanbevan.mobo.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import mobo.Store;
import vn.lanbevan.mobo.model.ModelMoboUserInfo;

public class FacebookLoginTest extends LoginTestBase {
    @Test
    public void newFacebookUserGivesPhoneAndReachesGame() {
        openLogin(PhoneInputLayer.class);
        tap("login_facebook_connect");
        assertTrue(waitLayer(FacebookInputPhoneLayer.class));
        assertTrue(waitText(String.format(text("LayerFacebookInputPhone_hint"), ModelMoboUserInfo.getInstance().getUserFbFullName())));
        type("well_come_ed_phone", "0916000001");
        tap("well_come_bt_next");
        Store.User u = store().byPhone("0916000001");
        assertTrue(reachesGame(u.id));
        assertTrue(u.facebookToken != null);
    }

    @Test
    public void phoneOfMoboAccountLinksFacebookWhichLogsInAgainLater() {
        Store.User u = account("0916000003", "secret1");
        openLogin(PhoneInputLayer.class);
        tap("login_facebook_connect");
        assertTrue(waitLayer(FacebookInputPhoneLayer.class));
        type("well_come_ed_phone", "0916000003");
        tap("well_come_bt_next");
        assertTrue(waitText(text("LayerFacebookInputPhone_dialog_connect_require_title")));
        // The right button of the connect-required dialog leads to LoginLayer for the existing
        // account's password.
        tap(text("LayerFacebookInputPhone_dialog_connect_require_right_button"));
        assertTrue(waitLayer(LoginLayer.class));
        type("well_come_ed_phone", "secret1");
        tap("well_come_bt_next");
        assertTrue(reachesGame(u.id));
        // Re-login goes through AccountSelectLayer and PhoneInputLayer. Facebook connect must then
        // log in as u without asking for a phone.
        tap("game_reLogin");
        assertTrue(waitLayer(AccountSelectLayer.class));
        tap("well_come_bt_next");
        assertTrue(waitLayer(PhoneInputLayer.class));
        tap("login_facebook_connect");
        assertTrue(waitForGame("game: login code=0 id=" + u.id + " ", 3000));
        // Splitting on "login code=0" gives one more part than there are matches. For example, two
        // logins give three parts, so length minus one counts them.
        assertEquals(2, gameOutput().split("login code=0").length - 1);
    }
}
