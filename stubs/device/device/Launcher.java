/*
 * The device's launcher (stand-in for a phone running the game): starts the stand-in servers on loopback,
 * launches SimpleGame in Robolectric, lets it run through the logos to the game view, then reads commands from
 * standard input until its end (living on between them, and starting the services the app starts, as the platform does): tap <view id name>, type <view id name> <text>, back, wait <seconds>, screen,
 * gps <latitude> <longitude>. Each launcher is its own phone (its own android id); one started while the stand-in
 * servers already listen (another launcher runs) uses those servers, so two launchers are two users' phones.
 * What reaches the native game prints as it happens (the stand-in libgame.so writes it to System.out).
 */
package device;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;

import com.ellatia.main.SimpleGame;

import chat.ChatServer;
import event.EventServer;
import mobo.MoboApiServer;
import mobo.Servers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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

    /** Marks the end of standard input. */
    private static final String END = new String("end");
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

    /** Whether something already listens on each of these loopback ports. */
    static boolean listening(int... ports) {
        for (int port : ports) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                // connected: it listens
            } catch (IOException e) {
                return false;
            }
        }
        return true;
    }

    /** A fix as the location providers report it: each enabled provider gives this location. */
    static void gps(Activity game, double latitude, double longitude) {
        LocationManager lm = game.getSystemService(LocationManager.class);
        for (String provider : lm.getProviders(true)) {
            Location l = new Location(provider);
            l.setLatitude(latitude);
            l.setLongitude(longitude);
            l.setAccuracy(10);
            l.setTime(System.currentTimeMillis());
            l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            Shadows.shadowOf(lm).simulateLocation(provider, l);
        }
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Session {
        @Test
        public void run() throws Exception {
            boolean shared = listening(MoboApiServer.PORT, ChatServer.PORT, EventServer.PORT);
            Servers servers = shared ? null : Servers.start();
            // Its own phone: a new android id, which the device id the SDK builds starts from.
            String androidId = Long.toHexString(new SecureRandom().nextLong());
            Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
            System.out.println("device: android id " + androidId + (shared ? ", on the stand-in servers already listening" : ", stand-in servers started"));
            try {
                SimpleGame game = Robolectric.buildActivity(SimpleGame.class).setup().get();
                Device device = new Device(game);
                Device.pump(8000);
                settle(game, 0);
                System.out.println("device: ready");
                // The phone lives on while nobody types: time passes and what arrives is handled, as on a phone.
                BlockingQueue<String> typed = new LinkedBlockingQueue<String>();
                Thread reader = new Thread(() -> {
                    try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                        for (String l; (l = in.readLine()) != null; ) {
                            typed.add(l);
                        }
                    } catch (IOException ignored) {
                    }
                    typed.add(END);
                }, "stdin");
                reader.setDaemon(true);
                reader.start();
                String line;
                while ((line = typed.poll()) != END) {
                    if (line == null) {
                        settle(game, 100);
                        continue;
                    }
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
                    } else if (w[0].equals("gps")) {
                        gps(game, Double.parseDouble(w[1]), Double.parseDouble(w[2]));
                    } else if (w[0].equals("screen")) {
                        System.out.print(device.screenText());
                        ok = "picture " + device.screenshot(shared ? "target/screens/" + androidId : "target/screens");
                    } else if (!w[0].isEmpty()) {
                        ok = "unknown command " + w[0];
                    }
                    settle(game, 0);
                    System.out.println("device: " + line.trim() + " -> " + ok);
                }
            } finally {
                if (servers != null) {
                    servers.stop();
                }
            }
        }
    }
}
