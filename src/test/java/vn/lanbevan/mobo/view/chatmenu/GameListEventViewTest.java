/*
 * Tests that GameListEventView, built for a logged-in guest, loads the event page with the guest's
 * user_id 100001 from the server into its WebView; the result listener does nothing here.
 */
package vn.lanbevan.mobo.view.chatmenu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;

import device.Device;
import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.view.OverlayTestBase;
import vn.lanbevan.sdk.lib.ResultListener;

public class GameListEventViewTest extends OverlayTestBase {
    @Test
    public void viewLoadsTheUsersEventLinkFromTheServer() throws Exception {
        loginAsGuest();
        GameListEventView view = new GameListEventView(game, new ResultListener<String>() {
            public void onSuccess(String s) {
            }

            public void onFail(String s) {
            }
        });
        WebView web = (WebView) view.findViewById(R.id.wb_webview);
        // The URL is loaded after a server reply, so the test waits for the WebView's first load.
        Device.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null, 3000);
        assertEquals("http://127.0.0.1:18080/event?user_id=100001", shadowOf(web).getLastLoadedUrl());
    }
}
