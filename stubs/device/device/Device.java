/*
 * The device's part (stand-in for a phone and a person using it): finds views by id name in every window on
 * screen, taps, types, presses back, lets time pass on the main looper, and prints or draws the screen.
 * Used by the launcher and by the tests. Runs inside a Robolectric sandbox.
 */
package device;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

public class Device {
    private static final Set<View> SURFACES = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());
    private static long lastFrame;
    private final Activity activity;
    private int shots;

    /** A phone's runtime sets http.agent at its start, from the Build values it runs on. */
    public Device(Activity activity) {
        this.activity = activity;
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + " Build/" + Build.ID + ")");
    }

    /** Root views of the windows on screen, bottom first, top last. */
    public static List<View> windows() {
        List<View> roots = new ArrayList<View>();
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) {
            View v = wm.getRootView(name);
            if (v != null && v.isShown()) {
                roots.add(v);
            }
        }
        return roots;
    }

    /**
     * Lets the main looper's clock run as real time passes, so that timers fire and server replies arrive; the
     * windows are drawn ten times a second, as a display does, so that view animations run to their end.
     */
    public static void pump(long millis) {
        long last = System.currentTimeMillis(), end = last + millis, now;
        do {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
            now = System.currentTimeMillis();
            ShadowLooper.idleMainLooper(Math.max(1, now - last), TimeUnit.MILLISECONDS);
            boolean frame = now - lastFrame >= 100;
            for (View root : windows()) {
                drawSurfaces(root);
                if (frame && root.getWidth() > 0 && root.getHeight() > 0) {
                    drawFrame(root, new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
                }
            }
            lastFrame = frame ? now : lastFrame;
            last = now;
        } while (now < end);
    }

    /** Draws a window at the clock's time, as its view root does on each frame (view animations read that time). */
    private static void drawFrame(View root, Canvas canvas) {
        try {
            Field info = View.class.getDeclaredField("mAttachInfo");
            info.setAccessible(true);
            Object attachInfo = info.get(root);
            Field time = attachInfo.getClass().getDeclaredField("mDrawingTime");
            time.setAccessible(true);
            time.setLong(attachInfo, SystemClock.uptimeMillis());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        root.draw(canvas);
    }

    /** The display's part for surface views: a surface once the view is laid out, then one frame each tick. */
    private static void drawSurfaces(View v) {
        if (v instanceof SurfaceView && v.isShown() && v.getWidth() > 0 && v.getHeight() > 0) {
            if (SURFACES.add(v)) {
                ((ShadowSurfaceView) Shadow.extract(v)).getFakeSurfaceHolder()
                        .emitSurfaceChanged(PixelFormat.TRANSLUCENT, v.getWidth(), v.getHeight());
            }
            v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                drawSurfaces(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /** Moves the main looper's clock on at once, running what falls due (animations, delays). */
    public static void advance(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** Pumps until the condition holds or the time runs out; returns whether it held. */
    public static boolean waitFor(Callable<Boolean> condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return true;
                }
            } catch (Exception ignored) {
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            pump(50);
        }
    }

    /** The top-most shown view whose id has this name, or whose content description or text is it. */
    public View find(String name) {
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = find(roots.get(i), id, name);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    private static View find(View v, int id, String name) {
        if (!v.isShown()) {
            return null;
        }
        if ((id != 0 && v.getId() == id) || name.contentEquals(String.valueOf(v.getContentDescription()))
                || (v instanceof TextView && name.contentEquals(((TextView) v).getText()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                View f = find(g.getChildAt(i), id, name);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** A finger on the view, or on the list row that holds it. */
    public boolean tap(String name) {
        View v = find(name);
        if (v == null) {
            return false;
        }
        boolean done = false;
        while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        if (!v.isClickable() && v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            done = list.performItemClick(v, position, list.getItemIdAtPosition(position));
        } else {
            done = v.performClick();
        }
        pump(100);
        return done;
    }

    public boolean type(String name, String text) {
        View v = find(name);
        if (!(v instanceof TextView)) {
            return false;
        }
        ((TextView) v).setText(text);
        pump(50);
        return true;
    }

    /** The back key, delivered to the top focusable window as a person's key press is. */
    public void back() {
        View top = activity.getWindow().getDecorView();
        for (View root : windows()) {
            if ((((WindowManager.LayoutParams) root.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                top = root;
            }
        }
        long now = SystemClock.uptimeMillis();
        top.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        top.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
        pump(100);
    }

    /** The text of every window on screen, one block a window, top one last. */
    public String screenText() {
        StringBuilder sb = new StringBuilder();
        int n = 0;
        for (View root : windows()) {
            sb.append("-- window ").append(n++).append(" --\n");
            texts(root, sb);
        }
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            String idName = "";
            if ((v.getId() >>> 24) == 0x7f) {
                try {
                    idName = v.getResources().getResourceEntryName(v.getId()) + ": ";
                } catch (Exception ignored) {
                }
            }
            sb.append(idName).append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), sb);
            }
        }
    }

    /** Draws the windows, bottom first, into one PNG; returns its path. */
    public String screenshot(String dir) throws Exception {
        View base = activity.getWindow().getDecorView();
        int w = Math.max(1, base.getWidth()), h = Math.max(1, base.getHeight());
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        for (View root : windows()) {
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            c.save();
            c.translate(at[0], at[1]);
            drawFrame(root, c);
            c.restore();
        }
        new java.io.File(dir).mkdirs();
        String path = dir + "/screen-" + (++shots) + ".png";
        FileOutputStream out = new FileOutputStream(path);
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return path;
    }
}
