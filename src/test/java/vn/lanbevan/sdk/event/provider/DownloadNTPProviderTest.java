package vn.lanbevan.sdk.event.provider;

import static org.junit.Assert.*;

import device.Device;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import event.EventServer;
import vn.lanbevan.sdk.event.EventTestBase;
import vn.lanbevan.sdk.event.model.BaseModel;
import vn.lanbevan.sdk.event.model.NTPModel;

public class DownloadNTPProviderTest extends EventTestBase {
    private final List<Object> received = new ArrayList<Object>();

    /** DOMAIN_NAME is an https constant: the provider's own GET goes to the stand-in instead. */
    private DownloadNTPProvider providerAt(final String func) {
        return new DownloadNTPProvider() {
            @Override
            protected String getStringJsonFromUrl(String url) {
                return super.getStringJsonFromUrl(url.replace(DOMAIN_NAME + "/", EventServer.BASE).replace("func=ntp", "func=" + func));
            }
        };
    }

    private final BaseProvider.DataReceivedHandler handler = new BaseProvider.DataReceivedHandler() {
        public void onNetworkError() {
            received.add("network error");
        }

        public void onDataReceived(BaseModel model) {
            received.add(model);
        }
    };

    @Test
    public void timestampReachesHandler() {
        launch();
        long now = System.currentTimeMillis() / 1000;
        providerAt("ntp").getData(handler);
        assertTrue(Device.waitFor(() -> !received.isEmpty(), 3000));
        // The timestamp is in seconds and must be within 2 s of the test's own clock.
        assertTrue(Math.abs(((NTPModel) received.get(0)).timestamps - now) <= 2);

        DownloadNTPProvider unknown = providerAt("none");
        unknown.getData(handler);
        assertTrue(Device.waitFor(() -> received.size() == 2, 3000));
        assertEquals("network error", received.get(1));
        // After the failed fetch the provider's code is -1.
        assertEquals(-1, unknown.getCode());
    }
}
