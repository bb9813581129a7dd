package vn.lanbevan.mobo.view;

import static org.junit.Assert.assertTrue;

import org.junit.Before;

import device.Device;
import mobo.Store;
import testsupport.GameTestBase;
import vn.lanbevan.mobo.util.GuiManager2;

/** Opens the SDK login from the stand-in game and logs users in through the screens. */
public abstract class LoginTestBase extends GameTestBase {
    @Before
    public void emptyStore() throws Exception {
        Store s = store();
        s.users.clear();
        s.serviceAccounts.clear();
        s.currentService.clear();
        s.pins.clear();
        s.pinPhones.clear();
        s.pinCount.clear();
        s.tracked.clear();
        servers.api.received.clear();
    }

    protected static Store store() {
        return servers.api.store;
    }

    protected static Object layer() {
        return GuiManager2.getInstance().getCurrentLayer();
    }

    protected static boolean waitLayer(Class<?> type) {
        return Device.waitFor(() -> type.isInstance(layer()) && GuiManager2.getInstance().getKeyboardDialog().isShowing(), 3000);
    }

    protected boolean waitText(String text) {
        return Device.waitFor(() -> device.screenText().contains(text), 3000);
    }

    protected String text(String key) {
        return game.getResources().getString(game.getResources().getIdentifier(key, "string", game.getPackageName()));
    }

    /** A person's tap: a while after the last one, so that no screen drops it as a double tap. */
    protected void tap(String name) {
        Device.advance(600);
        assertTrue(name, device.tap(name));
    }

    protected void type(String name, String text) {
        assertTrue(name, device.type(name, text));
    }

    /** Taps the row of a list that shows this text, as a finger on it does. */
    protected void tapRow(String text) {
        Device.advance(600);
        assertTrue(text, device.tap(text));
    }

    /** Launches the game and taps its login button; returns once the first SDK screen is up. */
    protected void openLogin(Class<?> first) {
        launch();
        tap("game_login");
        assertTrue(waitLayer(first));
    }

    /** An active account with a password, as a user who activated it earlier has. */
    protected static Store.User account(String phone, String password) {
        Store.User u = store().newUser(phone, password, "User " + phone);
        u.active = true;
        return u;
    }

    /** The PIN the server last sent by SMS to this user. */
    protected static String pin(Store.User u) {
        return store().pins.get(u.id);
    }

    /** From the game's login through PhoneInputLayer and LoginLayer to the game's login callback. */
    protected void logIn(String phone, String password) {
        openLogin(PhoneInputLayer.class);
        type("well_come_ed_phone", phone);
        tap("well_come_bt_next");
        assertTrue(waitLayer(LoginLayer.class));
        type("well_come_ed_phone", password);
        tap("well_come_bt_next");
        assertTrue(reachesGame(store().byPhone(phone).id));
    }

    /** The login reached the game through WelcomeLayer. */
    protected boolean reachesGame(String id) {
        return waitLayer(WelcomeLayer.class) && waitForGame("game: login code=0 id=" + id + " ", 3000);
    }

    /**
     * The welcome runs its course and the SDK dialog closes. Robolectric gives a SurfaceView no surface, so its
     * frames are drawn here as its draw thread draws them on a device.
     */
    protected static boolean welcomeEnds() {
        Device.advance(3000);
        WelcomeLayer welcome = (WelcomeLayer) layer();
        android.graphics.Canvas canvas = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(400, 100, android.graphics.Bitmap.Config.ARGB_8888));
        welcome.loadingIndicator.surfaceChanged(welcome.loadingIndicator.getHolder(), 0, 400, 100);
        for (int i = 0; i < 100 && GuiManager2.getInstance().getKeyboardDialog().isShowing(); i++) {
            welcome.loadingIndicator.draw(canvas);
            Device.advance(16);
        }
        return !GuiManager2.getInstance().getKeyboardDialog().isShowing();
    }
}
