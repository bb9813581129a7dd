/*
 * The device's launcher (stand-in for a phone running the game): starts the stand-in servers on loopback,
 * launches SimpleGame in Robolectric, lets it run through the logos to the game view, then reads commands from
 * standard input until its end (starting the services the app starts, as the platform does): tap <view id name>, type <view id name> <text>, back, wait <seconds>, screen.
 * What reaches the native game prints as it happens (the stand-in libgame.so writes it to System.out).
 */
package device;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.ellatia.main.SimpleGame;

import mobo.Servers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

public class Launcher {
    public static void main(String[] args) {
        Result r = new JUnitCore().run(Session.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    private static final Map<String, Service> SERVICES = new HashMap<String, Service>();
    private static int startId;

    /**
     * Lets time pass as the platform would: the main looper runs, and services that the app starts or stops
     * are created, handed their intents or destroyed.
     */
    static void settle(Activity game, long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            Device.pump(Math.min(100, Math.max(10, end - System.currentTimeMillis())));
            ShadowApplication app = Shadows.shadowOf(game.getApplication());
            Intent in;
            while ((in = app.getNextStartedService()) != null) {
                ResolveInfo r = game.getPackageManager().resolveService(in, 0);
                if (r == null) {
                    continue;
                }
                Service s = SERVICES.get(r.serviceInfo.name);
                if (s == null) {
                    try {
                        s = Robolectric.buildService(Class.forName(r.serviceInfo.name).asSubclass(Service.class), in).create().get();
                    } catch (ClassNotFoundException e) {
                        continue;
                    }
                    SERVICES.put(r.serviceInfo.name, s);
                }
                s.onStartCommand(in, 0, ++startId);
            }
            while ((in = app.getNextStoppedService()) != null) {
                ResolveInfo r = game.getPackageManager().resolveService(in, 0);
                Service s = r == null ? null : SERVICES.remove(r.serviceInfo.name);
                if (s != null) {
                    s.onDestroy();
                }
            }
        } while (System.currentTimeMillis() < end);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Session {
        @Test
        public void run() throws Exception {
            Servers servers = Servers.start();
            try {
                SimpleGame game = Robolectric.buildActivity(SimpleGame.class).setup().get();
                Device device = new Device(game);
                Device.pump(8000);
                settle(game, 0);
                System.out.println("device: ready");
                BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
                String line;
                while ((line = in.readLine()) != null) {
                    String[] w = line.trim().split(" ", 3);
                    String ok = "ok";
                    if (w[0].equals("tap")) {
                        String name = line.trim().substring(4).trim();
                        ok = device.tap(name) ? "ok" : "no view " + name;
                    } else if (w[0].equals("type")) {
                        ok = device.type(w[1], w.length > 2 ? w[2] : "") ? "ok" : "no text view " + w[1];
                    } else if (w[0].equals("back")) {
                        device.back();
                    } else if (w[0].equals("wait")) {
                        settle(game, (long) (Double.parseDouble(w[1]) * 1000));
                    } else if (w[0].equals("screen")) {
                        System.out.print(device.screenText());
                        ok = "picture " + device.screenshot("target/screens");
                    } else if (!w[0].isEmpty()) {
                        ok = "unknown command " + w[0];
                    }
                    settle(game, 0);
                    System.out.println("device: " + line.trim() + " -> " + ok);
                }
            } finally {
                servers.stop();
            }
        }
    }
}
