/*
 * After guest login, shows EventWebViewLayer for a link and checks that the WebView loads that
 * link. Refresh must load the layer's own link again even after the WebView went elsewhere, and
 * close must bring back the me button.
 */
package vn.lanbevan.mobo.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;

import device.Device;
import vn.lanbevan.mobo.util.GuiManager2;

public class EventWebViewLayerTest extends OverlayTestBase {
    @Test
    public void layerLoadsItsLinkRefreshesAndClosesBackToMeButton() throws Exception {
        loginAsGuest();
        String link = "http://127.0.0.1:18090/?control=event&func=home";
        GuiManager2.getInstance().showLayer(new EventWebViewLayer(game, link));
        deliverServiceIntents();
        WebView web = (WebView) device.find("wb_webview");
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        web.loadUrl("http://127.0.0.1:18090/other");
        device.tap("bt_refresh");
        // Refresh loads the layer's link, not the WebView's last URL, which was /other.
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        device.tap("bt_close");
        deliverServiceIntents();
        assertNotNull(meButton());
    }
}
