package vn.lanbevan.mobo.view;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.lang.reflect.Method;

import device.Device;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSurfaceView;
import testsupport.GameTestBase;
import vn.lanbevan.mobo.util.TransitionSurfaceView;

/** Logs a guest in through the screens and runs METouchService as the platform would for the intents the SDK starts. */
public abstract class OverlayTestBase extends GameTestBase {
    protected ServiceController<METouchService> service;
    private int startId;

    protected void loginAsGuest() throws Exception {
        launch();
        device.tap("game_login");
        Device.waitFor(() -> device.find("login_now") != null, 3000);
        device.tap("login_now");
        finishWelcome();
    }

    /** An active account the server holds, logged in with its phone and password. */
    protected void loginWithPhone(String phone, String password) throws Exception {
        servers.api.store.newUser(phone, password, "An").active = true;
        launch();
        device.tap("game_login");
        Device.waitFor(() -> device.find("login_now") != null, 3000);
        device.type("well_come_ed_phone", phone);
        device.tap("well_come_bt_next");
        Device.waitFor(() -> device.find("well_come_forget") != null, 3000);
        Device.advance(600);
        device.type("well_come_ed_phone", password);
        device.tap("well_come_bt_next");
        finishWelcome();
    }

    private void finishWelcome() throws Exception {
        Device.waitFor(() -> device.find("welcome_text") != null, 3000);
        Device.advance(3000);
        finishTransition();
        deliverServiceIntents();
    }

    /** What the platform's surface and the view's draw thread do here: frames drawn until the slide ends. */
    private void finishTransition() throws Exception {
        TransitionSurfaceView t = null;
        for (View root : Device.windows()) {
            t = t != null ? t : findTransition(root);
        }
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(t)).getFakeSurfaceHolder();
        holder.emitSurfaceChanged(PixelFormat.TRANSLUCENT, Math.max(1, t.getWidth()), Math.max(1, t.getHeight()));
        Method onDraw = TransitionSurfaceView.class.getDeclaredMethod("onDraw", Canvas.class);
        onDraw.setAccessible(true);
        Canvas c = new Canvas(Bitmap.createBitmap(Math.max(1, t.getWidth()), Math.max(1, t.getHeight()), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 200; i++) {
            onDraw.invoke(t, c);
        }
        Device.advance(100);
    }

    private static TransitionSurfaceView findTransition(View v) {
        if (v instanceof TransitionSurfaceView) {
            return (TransitionSurfaceView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TransitionSurfaceView t = findTransition(((ViewGroup) v).getChildAt(i));
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Hands every METouchService intent started so far to the one service instance, created on the first. */
    protected void deliverServiceIntents() {
        Intent in;
        while ((in = shadowOf(game.getApplication()).getNextStartedService()) != null) {
            if (in.getComponent() == null || !METouchService.class.getName().equals(in.getComponent().getClassName())) {
                continue;
            }
            if (service == null) {
                service = Robolectric.buildService(METouchService.class, in).create();
            }
            service.get().onStartCommand(in, 0, ++startId);
        }
        Device.advance(100);
    }

    /** The Me button's window (x, y on screen), or null when it is not shown. */
    protected WindowManager.LayoutParams meButton() {
        View b = device.find("my_popup_me_button");
        return b == null ? null : (WindowManager.LayoutParams) b.getRootView().getLayoutParams();
    }

    /** A finger pressed on the button, moved to (toX, toY) on screen and lifted; the window follows the finger. */
    protected void dragMeButton(int toX, int toY) {
        View root = device.find("my_popup_me_button").getRootView();
        WindowManager.LayoutParams p = meButton();
        float fromX = p.x + 10, fromY = p.y + 10;
        long t = android.os.SystemClock.uptimeMillis();
        touch(root, t, MotionEvent.ACTION_DOWN, fromX, fromY);
        for (int i = 1; i <= 4; i++) {
            touch(root, t, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, fromY + (toY - fromY) * i / 4);
        }
        touch(root, t, MotionEvent.ACTION_UP, toX, toY);
        Device.advance(100);
    }

    private static void touch(View root, long down, int action, float rawX, float rawY) {
        MotionEvent e = MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), action, rawX, rawY, 0);
        e.setLocation(10, 10);
        root.dispatchTouchEvent(e);
        e.recycle();
    }
}
