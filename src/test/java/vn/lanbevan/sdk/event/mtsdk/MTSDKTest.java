/*
 * Tests MTSDK as the game sees it: the data it gets after login, its lifecycle calls, show and
 * hide with their notifications, a show that is skipped for a blank token, and a paid purchase
 * reloading the event page. The notify listener keeps only the tag and code of each call, in
 * order, in notices.
 */
package vn.lanbevan.sdk.event.mtsdk;

import static org.junit.Assert.*;

import android.webkit.WebView;

import device.Device;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;

import vn.lanbevan.sdk.event.EventTestBase;
import vn.lanbevan.sdk.event.uis.GuiManager;
import vn.lanbevan.sdk.event.view.LayerInviteFriend;
import vn.lanbevan.sdk.lib.OnSdkNotify;

public class MTSDKTest extends EventTestBase {
    private final List<String> notices = new ArrayList<String>();
    private final OnSdkNotify notify = (tag, code, data) -> notices.add(tag + " " + code);

    @Test
    public void moduleInitShowHideAndLifecycle() throws Exception {
        launchLoggedIn("tok-2");
        MTSDK sdk = MTSDK.getInstance();
        assertSame(game, sdk.getActivity());
        // moboSDKData is a JSON string that holds the login token as access_token and SECRET as
        // secret_key.
        JSONObject data = new JSONObject(MTSDK.moboSDKData);
        assertEquals("tok-2", data.getString("access_token"));
        assertEquals(SECRET, data.getString("secret_key"));

        sdk.onCreate(null);
        sdk.onStart();
        sdk.onResume();
        sdk.show(game, "{\"server\":1}", notify);
        assertEquals("{\"server\":1}", MTSDK.gameData);
        // A layer is put into the GuiManager dialog so that hide has a shown dialog to close.
        GuiManager.getInstance().gotoLayer(new LayerInviteFriend(game, "{\"data\":[]}"));
        assertTrue(GuiManager.getInstance().getMedialog().isShowing());
        sdk.hide(game);
        Device.pump(50);
        assertFalse(GuiManager.getInstance().getMedialog().isShowing());
        // One show and one hide leave exactly two notices under tag M2EventSDK, -2 before -1.
        assertEquals("[M2EventSDK -2, M2EventSDK -1]", notices.toString());
        // A second show reopens the dialog with the invite layer still in it, so its friend list
        // is found.
        sdk.show(game, "{}", notify);
        assertTrue(GuiManager.getInstance().getMedialog().isShowing());
        assertNotNull(device.find("lv_friend_list"));
        sdk.onPause();
        sdk.onStop();
        sdk.onDestroy();
        assertFalse(MTSDK.onBack(android.view.KeyEvent.KEYCODE_BACK, null));
    }

    @Test
    public void showNeedsAnAccessTokenAndHideNeedsNoListener() {
        // A token of one space counts as no token: show sends no notice at all.
        launchLoggedIn(" ");
        MTSDK.getInstance().show(game, "{}", notify);
        assertTrue(notices.isEmpty());
        GuiManager.getInstance().gotoLayer(new LayerInviteFriend(game, "{\"data\":[]}"));
        // The close button still works even though no show succeeded and no listener was set.
        assertTrue(device.tap("img_btn_close_invite_friend_facebook"));
        assertFalse(GuiManager.getInstance().getMedialog().isShowing());
    }

    @Test
    public void inAppReceiptReloadsEventPageWithReturnUrl() {
        launchLoggedIn("tok-3");
        vn.lanbevan.mobo.util.GuiManager2.getInstance().showLayerByType(2);
        Device.pump(100);
        servers.event.markPaid("receipt-1");
        MTSDK.getInstance().submitToM2ApterinAppSuccess("receipt-1", "{\"item\":\"gem 1\"}");
        WebView web = (WebView) device.find("wb_webview");
        // The reload happens off the main thread, so the test pumps for up to 3 s until the page
        // URL carries status=paid.
        assertTrue(Device.waitFor(() -> String.valueOf(Shadows.shadowOf(web).getLastLoadedUrl()).contains("status=paid"), 3000));
        assertTrue(Shadows.shadowOf(web).getLastLoadedUrl().startsWith(game.getString(vn.lanbevan.sdk.eventsdk.R.string.domain_game)));
        // The metadata string reaches the server unchanged in the last request's meta_data.
        assertEquals("{\"item\":\"gem 1\"}", servers.event.received.get(servers.event.received.size() - 1).get("meta_data"));
    }
}
