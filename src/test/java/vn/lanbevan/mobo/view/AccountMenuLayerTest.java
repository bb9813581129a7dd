/*
 * Taps each of the three rows of AccountMenuLayer over a launched game. The first row must open
 * ActiveAccountErrorLayer showing the user's name, and the second must open ChangePasswordLayer.
 * The third must log out: the game gets logout code 0, the store clears the token, and
 * PhoneInputLayer appears. The user is created in the fake store and made current by setting
 * ModelMoboUserInfo directly, with no login flow.
 */
package vn.lanbevan.mobo.view;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import device.Device;
import mobo.Store;
import testsupport.GameTestBase;
import vn.lanbevan.mobo.model.ModelMoboUserInfo;
import vn.lanbevan.mobo.util.GuiManager2;

public class AccountMenuLayerTest extends GameTestBase {
    @Test
    public void rowsOpenProfileAndChangePasswordAndLogOut() {
        launch();
        Store.User user = servers.api.store.newUser("0912345678", "secret1", "Lan Anh");
        user.active = true;
        user.accessToken = "tok-" + user.id;
        ModelMoboUserInfo.getInstance().setUserId(user.id);
        ModelMoboUserInfo.getInstance().setUserFullName(user.fullname);
        ModelMoboUserInfo.getInstance().setUserAccessToken(user.accessToken);

        tapRow("RelativeLayout1");
        assertTrue(GuiManager2.getInstance().getCurrentLayer() instanceof ActiveAccountErrorLayer);
        assertTrue(device.screenText().contains("Lan Anh"));

        tapRow("RelativeLayout2");
        assertTrue(GuiManager2.getInstance().getCurrentLayer() instanceof ChangePasswordLayer);

        tapRow("RelativeLayout3");
        assertTrue(waitForGame("game: logout code=0", 3000));
        assertNull(user.accessToken);
        assertTrue(Device.waitFor(() -> GuiManager2.getInstance().getCurrentLayer() instanceof PhoneInputLayer, 2000));
    }

    /**
     * Each row is tapped on a newly shown AccountMenuLayer, because the previous tap replaced the
     * current layer. The 600 ms advance runs whatever the previous tap started before the menu is
     * shown again.
     */
    private void tapRow(String row) {
        Device.advance(600);
        GuiManager2.getInstance().showLayer(new AccountMenuLayer(game));
        Device.advance(100);
        assertTrue(device.tap(row));
    }
}
