package testsupport;

import com.ellatia.main.SimpleGame;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import device.Device;
import mobo.Servers;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.vn.gamesdk.jni.VNGameSdk;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.sdk.chat.service.SmartfoxService;

/**
 * Runs the program as the device launcher does: the stand-in servers on loopback for each test class, SimpleGame
 * launched through the logos to the game view, and what reaches the native game read from System.out.
 * The SDK keeps singletons in static fields, which outlive a test in Robolectric's sandbox: they start empty
 * for each test, as in a new process (the chat database session is the one of this run's SDK).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    private static final String[] SINGLETONS = {
        "vn.lanbevan.mobo.sdk.MoboSDK", "vn.lanbevan.mobo.util.GuiManager2", "vn.lanbevan.mobo.util.ApiClient",
        "vn.lanbevan.mobo.util.PhoneInformation", "vn.lanbevan.mobo.util.PreferenceStore",
        "vn.lanbevan.mobo.model.ModelMoboUserInfo", "vn.lanbevan.mobo.model.InfoMessage",
        "vn.lanbevan.mobo.model.AppFeatureToggles", "vn.lanbevan.mobo.model.SdkRequestInfo",
        "vn.lanbevan.mobo.switchaccount.MoboSwitchAccount", "vn.lanbevan.mobo.sdk.chat.model.ModelMoboChat",
        "vn.lanbevan.sdk.lib.Preference", "vn.lanbevan.sdk.event.mtsdk.MTSDK", "com.ellatia.main.BaseGame",
    };
    protected static Servers servers;
    private static PrintStream realOut;
    private static final ByteArrayOutputStream captured = new ByteArrayOutputStream();

    protected ActivityController<SimpleGame> controller;
    protected SimpleGame game;
    protected Device device;

    @BeforeClass
    public static void startServers() throws Exception {
        servers = Servers.start();
        realOut = System.out;
        System.setOut(new PrintStream(new java.io.OutputStream() {
            @Override
            public void write(int b) {
                realOut.write(b);
                synchronized (captured) {
                    captured.write(b);
                }
            }
        }, true));
    }

    @AfterClass
    public static void stopServers() throws Exception {
        System.setOut(realOut);
        servers.stop();
    }

    @Before
    public void freshProcess() throws Exception {
        for (String name : SINGLETONS) {
            for (Field f : Class.forName(name).getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !f.getType().isPrimitive()
                        && f.getType() != String.class && !f.getType().getName().startsWith("android.os.Handler")) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        setStatic("vn.lanbevan.mobo.util.MoboUtil", "lastClickTime", 0L);
        setStatic("vn.lanbevan.mobo.util.MoboUtil", "channelUpdatePending", false);
        setStatic("vn.lanbevan.mobo.view.METouchService", "confirmDialog", null);
        VNGameSdk._isInit = false;
        VNGameSdk._isLogout = false;
        System.clearProperty("mobo.multi"); // the stand-in's multi-account setting is off unless a test turns it on
        synchronized (captured) {
            captured.reset();
        }
    }

    /**
     * Lets the SDK's HTTP requests of this test end and closes its chat connection, as the end of
     * the process would, so that no reply, ping or reconnection of this test lands in the next one.
     */
    @After
    public void closeGame() throws InterruptedException {
        long end = System.currentTimeMillis() + 3000;
        while (httpInFlight() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        SmartfoxService.close();
        if (controller != null) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the test
            }
        }
    }

    private static void setStatic(String className, String name, Object value) {
        try {
            Field f = Class.forName(className).getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static boolean httpInFlight() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : stack) {
                if (e.getClassName().startsWith("vn.lanbevan.sdk.lib.HTTPUtils")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Launches SimpleGame and runs it through the logos until the game has started the SDK. */
    protected SimpleGame launch() {
        controller = Robolectric.buildActivity(SimpleGame.class).setup();
        game = controller.get();
        device = new Device(game);
        setStatic("vn.lanbevan.mobo.sdk.chat.db.DatabaseService", "daoSession", MoboSDK.getInstance().getDaoSession());
        for (int i = 0; i < 40 && !VNGameSdk._isInit; i++) {
            Device.advance(500);
        }
        Device.pump(200);
        return game;
    }

    /** The lines that reached the native game so far ("game: ..."). */
    protected static String gameOutput() {
        synchronized (captured) {
            StringBuilder sb = new StringBuilder();
            for (String line : captured.toString().split("\n")) {
                if (line.startsWith("game: ")) {
                    sb.append(line).append('\n');
                }
            }
            return sb.toString();
        }
    }

    protected static boolean waitForGame(final String text, long millis) {
        return Device.waitFor(() -> gameOutput().contains(text), millis);
    }
}
