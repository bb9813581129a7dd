/*
 * The device's launcher (stand-in for a phone running the game): starts the stand-in servers on loopback,
 * launches SimpleGame in Robolectric, lets it run through the logos to the game view, then reads commands from
 * standard input until its end: tap <view id name>, type <view id name> <text>, back, wait <seconds>, screen.
 * What reaches the native game prints as it happens (the stand-in libgame.so writes it to System.out).
 */
package device;

import com.ellatia.main.SimpleGame;

import mobo.Servers;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

public class Launcher {
    public static void main(String[] args) {
        Result r = new JUnitCore().run(Session.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(r.wasSuccessful() ? 0 : 1);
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
                System.out.println("device: ready");
                BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
                String line;
                while ((line = in.readLine()) != null) {
                    String[] w = line.trim().split(" ", 3);
                    String ok = "ok";
                    if (w[0].equals("tap")) {
                        ok = device.tap(w[1]) ? "ok" : "no view " + w[1];
                    } else if (w[0].equals("type")) {
                        ok = device.type(w[1], w.length > 2 ? w[2] : "") ? "ok" : "no text view " + w[1];
                    } else if (w[0].equals("back")) {
                        device.back();
                    } else if (w[0].equals("wait")) {
                        Device.pump((long) (Double.parseDouble(w[1]) * 1000));
                    } else if (w[0].equals("screen")) {
                        System.out.print(device.screenText());
                        ok = "picture " + device.screenshot("target/screens");
                    } else if (!w[0].isEmpty()) {
                        ok = "unknown command " + w[0];
                    }
                    System.out.println("device: " + line.trim() + " -> " + ok);
                }
            } finally {
                servers.stop();
            }
        }
    }
}
