/*
 * Checks GameSystemSetting's static device queries and switches against Robolectric shadows. These
 * cover the network type code taken from the active connection, fixed values such as the SDK type
 * and the pending resource list, and the notify setting. They also cover the screen-on wake lock
 * across pause and resume, and the three download tracking events reaching the API Store.
 */
package com.ellatia.syssetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;

import device.Device;
import mobo.Store;
import testsupport.GameTestBase;
import vn.lanbevan.mobo.model.ModelMoboUserInfo;

public class GameSystemSettingTest extends GameTestBase {
    @Test
    public void networkTypeFollowsTheActiveConnection() {
        launch();
        ConnectivityManager cm = game.getSystemService(ConnectivityManager.class);
        // Each row holds a connection type, a mobile subtype and the expected code. Wi-Fi gives 1,
        // EDGE 2 and HSPA 3, while LTE gives 0, the same code as no connection.
        int[][] cases = {
            {ConnectivityManager.TYPE_WIFI, 0, 1},
            {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, 2},
            {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA, 3},
            {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, 0},
        };
        for (int[] c : cases) {
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    c[0], c[1], true, NetworkInfo.State.CONNECTED));
            assertEquals(c[2], GameSystemSetting.getNetworkType());
        }
        // A disconnected Wi-Fi network and a null active network both give 0.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals(0, GameSystemSetting.getNetworkType());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(0, GameSystemSetting.getNetworkType());
    }

    @Test
    public void deviceFactsAssetsAndNotifySetting() {
        launch();
        assertEquals(10000, GameSystemSetting.getSdkType());
        // The list holds three pak paths, each ending in a newline.
        assertEquals("res/ui_common.pak\nres/map_01.pak\nres/sound_bgm.pak\n", GameSystemSetting.getRemainResDownloadList());
        assertTrue(GameSystemSetting.getTotalMemory() > 0);
        assertEquals("Android " + Build.VERSION.RELEASE, GameSystemSetting.getPhoneVersion());
        assertEquals(Build.MODEL, GameSystemSetting.getPhoneModel());
        assertNotNull(GameSystemSetting.getPhoneMac());
        assertEquals(1, GameSystemSetting.getOpenSysNotify());
        // With false as the second argument, the value still reads back as 0 or 1.
        GameSystemSetting.setOpenSysNotify(0, false);
        assertEquals(0, GameSystemSetting.getOpenSysNotify());
        GameSystemSetting.setOpenSysNotify(1, false);
        assertEquals(1, GameSystemSetting.getOpenSysNotify());
    }

    @Test
    public void screenLightHoldsTheWakeLockAcrossPause() {
        launch();
        // The value 1 takes the wake lock. onPause releases it and onResume takes it again, but
        // after 0 onResume leaves it released.
        GameSystemSetting.setScreenLight(1);
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        GameSystemSetting.onPause();
        assertFalse(lock.isHeld());
        GameSystemSetting.onResume();
        assertTrue(lock.isHeld());
        GameSystemSetting.setScreenLight(0);
        GameSystemSetting.onPause();
        GameSystemSetting.onResume();
        assertFalse(lock.isHeld());
    }

    @Test
    public void downloadTrackingReachesTheServer() {
        launch();
        Store store = servers.api.store;
        // The same token is set on the Store user and in the local session, so the server maps the
        // tracking calls to u.id.
        Store.User u = store.newUser("0911000111", null, "");
        u.accessToken = "track-token";
        ModelMoboUserInfo.getInstance().setUserAccessToken("track-token");
        GameSystemSetting.trackStartDownload();
        GameSystemSetting.trackDownloading();
        GameSystemSetting.trackFinishDownload();
        // Events 0, 1 and 2 (start, downloading, finish) may arrive in any order. They are checked
        // on a copy of the list, which the server side may be appending to meanwhile.
        assertTrue(Device.waitFor(() -> new ArrayList<String>(store.tracked).containsAll(Arrays.asList(
                "trackEvent " + u.id + " 0", "trackEvent " + u.id + " 1", "trackEvent " + u.id + " 2")), 3000));
    }
}
