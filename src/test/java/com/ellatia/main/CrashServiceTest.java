/*
 * Follows the native crash path. BaseGame.onNativeCrashed starts CrashService, which zips .dmp
 * files in the SD card's crash_log folder and sends the newest zip to the host:port read from
 * dmpip.txt. The test acts as that receiver on a loopback ServerSocket and decodes the framed
 * upload. Over three crashes it checks that a sent dump and its zip are removed, that a crash
 * within the hour is zipped but not sent, and that the folder is cut down to five files.
 */
package com.ellatia.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.robolectric.Robolectric;

import device.Device;
import testsupport.GameTestBase;

public class CrashServiceTest extends GameTestBase {
    private static void write(File f, String text) throws IOException {
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.close();
    }

    /**
     * Fires the crash hook, checks through the manifest that the crash action resolves to
     * CrashService, and then creates the service with that intent. The stopSelf waits that follow
     * show the service does its work without a startCommand.
     */
    private CrashService crash() {
        BaseGame.onNativeCrashed();
        Intent started = null;
        for (Intent i : shadowOf(game.getApplication()).getAllStartedServices()) {
            // The loop keeps the last matching intent, which is the one this call started.
            if ("com.ellatia.SERVICE_CRASH".equals(i.getAction())) {
                started = i;
            }
        }
        assertEquals(CrashService.class.getName(), game.getPackageManager().resolveService(started, 0).serviceInfo.name);
        return Robolectric.buildService(CrashService.class, started).create().get();
    }

    @Test
    public void nativeCrashZipsTheDumpAndSendsTheNewestZipAtMostHourly() throws Exception {
        launch();
        File dir = new File(Cocos2dxHelper.getSdCardPath() + "crash_log");
        dir.mkdirs();
        File oldZip = new File(dir, "old.dmp.zip");
        write(oldZip, "earlier crash");
        // Dating the older zip an hour back makes the zip of new.dmp the newest, so that zip is
        // the one expected on the socket.
        oldZip.setLastModified(System.currentTimeMillis() - 3600000);
        write(new File(dir, "new.dmp"), "minidump bytes");
        // Port 0 picks a free port, the backlog is 5, and the socket listens on loopback only.
        try (ServerSocket receiver = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            receiver.setSoTimeout(5000);
            // dmpip.txt holds a single "host:port" line.
            write(new File(Cocos2dxHelper.getSdCardPath() + "dmpip.txt"), "127.0.0.1:" + receiver.getLocalPort() + "\n");
            final CrashService service = crash();
            try (Socket s = receiver.accept()) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                // The frame uses big-endian ints: a total length, then the account length and
                // bytes, then the zip length and bytes. The total counts its three 4-byte ints: 12
                // + 7 for "unknown" + the zip length.
                int total = in.readInt();
                byte[] account = new byte[in.readInt()];
                in.readFully(account);
                byte[] zip = new byte[in.readInt()];
                in.readFully(zip);
                // "unknown" is sent because no one logged in during this test.
                assertEquals("unknown", new String(account, StandardCharsets.UTF_8));
                assertEquals(12 + account.length + zip.length, total);
                ZipInputStream z = new ZipInputStream(new java.io.ByteArrayInputStream(zip));
                ZipEntry e = z.getNextEntry();
                assertEquals("new.dmp", e.getName());
                byte[] body = new byte[64];
                int n = z.read(body);
                assertEquals("minidump bytes", new String(body, 0, n, StandardCharsets.UTF_8));
            }
            // Once it has sent, the service stops itself. Only then are the dump and its zip
            // checked as deleted while the older zip stays.
            assertTrue(Device.waitFor(() -> shadowOf(service).isStoppedBySelf(), 3000));
            assertFalse(new File(dir, "new.dmp").exists());
            assertFalse(new File(dir, "new.dmp.zip").exists());
            assertTrue(oldZip.exists());

            write(new File(dir, "again.dmp"), "second crash");
            final CrashService again = crash();
            assertTrue(Device.waitFor(() -> shadowOf(again).isStoppedBySelf(), 3000));
            // accept never returns null, so a connection here fails assertNull. The expected
            // timeout shows that the second crash, within the hour, was not sent, and its zip is
            // kept.
            receiver.setSoTimeout(200);
            try {
                assertNull(receiver.accept());
            } catch (SocketTimeoutException expected) {
            }
            assertTrue(new File(dir, "again.dmp.zip").exists());

            for (int i = 1; i <= 5; i++) { // more waiting than the five the folder keeps
                write(new File(dir, "older" + i + ".dmp.zip"), "crash " + i);
                // Each older zip is dated two hours plus i seconds back, so older5 is the oldest.
                new File(dir, "older" + i + ".dmp.zip").setLastModified(System.currentTimeMillis() - 7200000 - i * 1000);
            }
            final CrashService third = crash();
            assertTrue(Device.waitFor(() -> shadowOf(third).isStoppedBySelf(), 3000));
            // Seven zips (old, again, older1 to older5) are trimmed to five, and again.dmp.zip,
            // the newest, survives.
            assertEquals(5, dir.list().length);
            assertTrue(new File(dir, "again.dmp.zip").exists());
        }
    }
}
