/*
 * Opens the event tab and checks the link its web view loads: the prefix, the app and user_agent
 * values, and the signature checked by assertSigned. It then drives back, next and refresh. The
 * second test uses a token and game info full of reserved characters, which shows that values are
 * URL-encoded while the signature covers their decoded form.
 */
package vn.lanbevan.sdk.event.view;

import static org.junit.Assert.*;

import android.net.Uri;
import android.webkit.WebView;

import device.Device;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.util.GuiManager2;
import vn.lanbevan.sdk.event.EventTestBase;

public class LayerEventTest extends EventTestBase {
    /**
     * Layer type 0 holds the tab bar; tapping tab_there shows the web view whose shadow is
     * returned.
     */
    private ShadowWebView openEventTab() {
        GuiManager2.getInstance().showLayerByType(0);
        Device.pump(100);
        assertTrue(device.tap("tab_there"));
        return Shadows.shadowOf((WebView) device.find("wb_webview"));
    }

    @Test
    public void eventTabLoadsSignedLinkAndDrivesWebView() {
        launchLoggedIn("tok-1");
        ShadowWebView web = openEventTab();
        String link = web.getLastLoadedUrl();
        Uri uri = Uri.parse(link);
        assertTrue(link, link.startsWith(LayerEvent.DOMAIN_NAME + "/?control=event&func=get_link&access_token=tok-1&"));
        assertEquals("bth", uri.getQueryParameter("app"));
        // The user_agent value comes from the http.agent property that Device sets, which starts
        // with "Dalvik/".
        assertTrue(uri.getQueryParameter("user_agent").startsWith("Dalvik/"));
        assertSigned(link);

        web.performSuccessfulPageLoadClientCallbacks();
        // Two history entries make both going back and going forward possible; the shadow counts
        // each call.
        web.pushEntryToHistory(link);
        web.pushEntryToHistory("http://127.0.0.1:18090/?control=event&func=get_link_detail");
        assertTrue(device.tap("bt_back"));
        assertEquals(1, web.getGoBackInvocations());
        assertTrue(device.tap("bt_next"));
        assertEquals(1, web.getGoForwardInvocations());
        // Loading about:blank first means the check after refresh sees a fresh get_link load, not
        // the earlier one.
        vn.lanbevan.mobo.view.LayerGameList.webView.loadUrl("about:blank");
        assertTrue(device.tap("img_refresh"));
        assertTrue(web.getLastLoadedUrl().startsWith(LayerEvent.DOMAIN_NAME + "/?control=event&func=get_link&"));
    }

    @Test
    public void tokenSignsDecodedValues() {
        launchLoggedIn("tok en+/%41");
        MoboSDK.getInstance().sendGameInfo("{\"server\":\"S 1&2\",\"role\":\"a+b=c\"}");
        String link = openEventTab().getLastLoadedUrl();
        Uri uri = Uri.parse(link);
        // The token comes back equal to the raw string, so its space, plus, slash and percent
        // survived encoding.
        assertEquals("tok en+/%41", uri.getQueryParameter("access_token"));
        assertEquals("{\"server\":\"S 1&2\",\"role\":\"a+b=c\"}", uri.getQueryParameter("info"));
        assertSigned(link);
    }
}
