/*
 * Drives GCMIntentService directly with intents built by Robolectric and checks what it leaves
 * behind. One test checks the device token that PhoneInformation holds after a registration
 * intent. The other checks the notification posted for each push type: its text, what tapping it
 * opens, and whether it uses a big picture. A loopback HttpServer serves a small PNG so the
 * picture push downloads a real image. A path with no handler gives a failed download.
 */
package vn.lanbevan.mobo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.ellatia.main.SimpleGame;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;

import testsupport.GameTestBase;
import vn.lanbevan.mobo.util.PhoneInformation;

public class GCMIntentServiceTest extends GameTestBase {
    /**
     * Builds a RECEIVE intent whose message is "Hello " plus the type, runs one service pass on it
     * and returns notification id 0. cancelAll runs first, so a null return means this push posted
     * nothing, not that an earlier notification was left over.
     */
    private Notification push(String type, String data) {
        NotificationManager nm = game.getSystemService(NotificationManager.class);
        nm.cancelAll();
        Intent i = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Hello " + type)
                .putExtra("type", type).putExtra("data", data);
        Robolectric.buildIntentService(GCMIntentService.class, i).create().handleIntent();
        return shadowOf(nm).getNotification(0);
    }

    /**
     * Reads the intent saved in the content PendingIntent, which is what tapping the notification
     * would start.
     */
    private static Intent opens(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    /**
     * True only when the template extra names BigPictureStyle. A plain notification, or one whose
     * picture failed to load, has another template or none.
     */
    private static boolean bigPicture(Notification n) {
        return Notification.BigPictureStyle.class.getName().equals(n.extras.getString(Notification.EXTRA_TEMPLATE));
    }

    @Test
    public void registrationAtStartHandsTheIdToPhoneInformation() {
        launch();
        Intent registration = null;
        // Keeps the last REGISTRATION intent among all services the app started during launch. If
        // launch started none, registration stays null.
        for (Intent i : shadowOf(game.getApplication()).getAllStartedServices()) {
            if ("com.google.android.c2dm.intent.REGISTRATION".equals(i.getAction())) {
                registration = i;
            }
        }
        // Replays that intent into the service as the registration answer, and the id it carries
        // must become PhoneInformation's device token.
        Robolectric.buildIntentService(GCMIntentService.class, registration).create().handleIntent();
        assertEquals("standin-bth.vn.game.mobo-000000000000", PhoneInformation.getInstance().getDeviceToken());
    }

    @Test
    public void pushTypesPostNotificationsWithTheirTargetsAndPictures() throws Exception {
        launch();
        // An 8x8 RGB image encoded as PNG gives the server bytes that really decode as a bitmap.
        BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        // Port 0 lets the system pick a free loopback port, and backlog 0 takes the system
        // default.
        HttpServer images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        images.createContext("/pic.png", ex -> {
            ex.sendResponseHeaders(200, png.size());
            OutputStream out = ex.getResponseBody();
            out.write(png.toByteArray());
            out.close();
        });
        images.start();
        // The URL uses the port actually bound, read back from the server.
        String pic = "http://127.0.0.1:" + images.getAddress().getPort() + "/pic.png";
        try {
            // Type 1 carries no target in its data and opens the game's SimpleGame activity
            // without a picture.
            Notification n = push("1", "[\"x\"]");
            assertEquals("BTH", n.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("Hello 1", n.extras.getString(Notification.EXTRA_TEXT));
            assertEquals(SimpleGame.class.getName(), opens(n).getComponent().getClassName());
            assertFalse(bigPicture(n));

            n = push("2", "[\"x\",\"com.other.game\",\"http://example.com/page\"]");
            assertEquals("http://example.com/page", opens(n).getDataString());
            assertNull(opens(n).getComponent()); // no stock browser here: the default one opens it
            n = push("2", "[\"x\",\"com.other.game\",\"store\"]");
            assertEquals("market://details?id=com.other.game", opens(n).getDataString());

            // For type 3 the second element is the link and the third the picture URL, so a
            // successful download gives the big-picture style.
            n = push("3", "[\"x\",\"http://example.com/promo\",\"" + pic + "\"]");
            assertEquals("Hello 3", n.extras.getString(Notification.EXTRA_TEXT));
            assertEquals("http://example.com/promo", opens(n).getDataString());
            assertNull(opens(n).getComponent());
            assertEquals(true, bigPicture(n));
            // Replacing "pic" gives /gone.png, which has no handler, so the download fails and the
            // notification falls back to the plain style.
            assertFalse(bigPicture(push("3", "[\"x\",\"http://example.com/promo\",\"" + pic.replace("pic", "gone") + "\"]")));

            // The downloader itself returns a bitmap for the served PNG and null for the missing
            // path.
            assertNotNull(ImageDownloader.downloadBitmapApache(pic));
            assertNull(ImageDownloader.downloadBitmapApache(pic.replace("pic", "gone")));

            // An unknown type and data that is not JSON both post no notification.
            assertNull(push("9", "[\"x\"]"));
            assertNull(push("3", "not json"));
        } finally {
            // Stopping in finally frees the port even when an assertion above fails.
            images.stop(0);
        }
    }
}
