/*
 * Exercises three DeviceInfo lookups under Robolectric: the device id from getDeviceId2, local
 * addresses from getIpAddress, and the advertising id from fetchAdvertisingId. The device id is
 * checked for its shape, for staying stable, and for changing with ANDROID_ID. It is then checked
 * for coming back as the raw ANDROID_ID when Wi-Fi reports no MAC. The addresses are compared with
 * those listed from the host's own network interfaces, and the advertising id with what
 * AdvertisingIdClient returns.
 */
package vn.lanbevan.mobo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.conn.util.InetAddressUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    @Test
    public void deviceIdNetworkAddressAndAdvertisingId() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1");
        String id = DeviceInfo.getDeviceId2(app);
        // The id must have seven dash-separated groups of four lowercase hex digits, and the fifth
        // group must be 0000. The id itself is the failure message.
        assertTrue(id, id.matches("([0-9a-f]{4}-){4}0000(-[0-9a-f]{4}){2}"));
        assertEquals(id, DeviceInfo.getDeviceId2(app));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "b2");
        assertNotEquals(id, DeviceInfo.getDeviceId2(app));
        WifiInfo noMac = ShadowWifiInfo.newInstance();
        shadowOf(noMac).setMacAddress(null);
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(noMac);
        assertEquals("b2", DeviceInfo.getDeviceId2(app)); // a phone without a MAC keeps its own id

        // The expected sets come from the host JVM's real interfaces, with loopback left out. Each
        // address is uppercased and its zone suffix removed, so "fe80::1%eth0" becomes "FE80::1",
        // and getIpAddress must return that same form.
        Set<String> v4 = new HashSet<>(), v6 = new HashSet<>();
        for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress a : Collections.list(nif.getInetAddresses())) {
                if (!a.isLoopbackAddress()) {
                    (a.getAddress().length == 4 ? v4 : v6).add(a.getHostAddress().toUpperCase().replaceAll("%.*", ""));
                }
            }
        }
        String ip4 = DeviceInfo.getIpAddress(true), ip6 = DeviceInfo.getIpAddress(false);
        // If the host has no non-loopback address of a family, the expected result is the empty
        // string rather than a null or an address.
        assertTrue(ip4, v4.isEmpty() ? ip4.isEmpty() : v4.contains(ip4) && InetAddressUtils.isIPv4Address(ip4));
        assertTrue(ip6, v6.isEmpty() ? ip6.isEmpty() : v6.contains(ip6) && InetAddressUtils.isIPv6Address(ip6));

        AtomicReference<String> adId = new AtomicReference<>();
        // The id arrives through the callback, so the code waits up to 3000 ms for the reference
        // to be set.
        DeviceInfo.fetchAdvertisingId(app, adId::set);
        assertTrue(Device.waitFor(() -> adId.get() != null, 3000));
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(app).getId(), adId.get());
    }
}
