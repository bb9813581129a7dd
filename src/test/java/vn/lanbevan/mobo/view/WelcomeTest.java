/*
 * Follows a phone login through WelcomeLayer to its end: the greeting shows the user's name, the
 * game gets the user's access token, the SDK dialog closes, the Me button shows, the server
 * records the tracking calls for this user and the chat connection comes up.
 */
package vn.lanbevan.mobo.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import device.Device;
import vn.lanbevan.mobo.model.ModelMoboUserInfo;
import vn.lanbevan.mobo.sdk.chat.service.SmartfoxService;
import vn.lanbevan.mobo.util.GuiManager2;
import vn.lanbevan.sdk.event.mtsdk.MTSDK;

public class WelcomeTest extends LoginTestBase {
    @Test
    public void welcomeGreetsTellsGameThenShowsMeButtonAndConnects() throws Exception {
        account("0915000001", "secret1");
        logIn("0915000001", "secret1");
        assertTrue(device.screenText().contains("User 0915000001"));
        // The access token handed to the game in MTSDK.moboSDKData is the one the SDK holds for
        // the user.
        assertEquals(ModelMoboUserInfo.getInstance().getUserAccessToken(),
                new JSONObject(MTSDK.moboSDKData).getString("access_token"));
        assertTrue(welcomeEnds());
        assertTrue(GuiManager2.mebtnVisible);
        String id = store().byPhone("0915000001").id;
        // The server's store records each tracking call as text that starts with the command and
        // the user id.
        assertTrue(Device.waitFor(() -> store().tracked.stream().anyMatch(t -> t.startsWith("updateChannel " + id))
                && store().tracked.stream().anyMatch(t -> t.startsWith("trackAppsflyer " + id))
                && store().tracked.contains("trackEvent " + id + " 4"), 3000));
        assertTrue(Device.waitFor(SmartfoxService::isConnected, 3000));
    }
}
