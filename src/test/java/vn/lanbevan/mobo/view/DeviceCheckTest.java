/*
 * Checks what game_login does depending on the device and the network. When this device's id is on
 * an account, AccountSelectLayer lists it and picking that phone logs in. With no active network,
 * the network-fail dialog returns after each retry until connectivity is back, and the next retry
 * reaches PhoneInputLayer.
 */
package vn.lanbevan.mobo.view;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;

import mobo.Store;
import vn.lanbevan.mobo.util.PhoneInformation;

public class DeviceCheckTest extends LoginTestBase {
    @Test
    public void accountOfThisDeviceIsPickedFromTheList() {
        launch();
        Store.User u = account("0913000001", "secret1");
        // Putting this device's id on the account makes game_login offer it for selection.
        u.devices.add(PhoneInformation.getInstance().getDeviceId());
        tap("game_login");
        assertTrue(waitLayer(AccountSelectLayer.class));
        tapRow("0913000001");
        assertTrue(reachesGame(u.id));
    }

    @Test
    public void withoutNetworkTheRetryDialogAsksAgain() {
        launch();
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the device look offline. The original info is kept so it can
        // be restored before the final retry.
        shadowOf(cm).setActiveNetworkInfo(null);
        tap("game_login");
        assertTrue(waitText(text("error_dialog_network_fail")));
        tap(text("error_dialog_button_try_again"));
        assertTrue(waitText(text("error_dialog_network_fail")));
        shadowOf(cm).setActiveNetworkInfo(online);
        tap(text("error_dialog_button_try_again"));
        assertTrue(waitLayer(PhoneInputLayer.class));
    }
}
