/*
 * Drives the SDK's own KeyboardView with synthetic touches inside a launched game. Covers typing
 * digits with delete and done, switching between the letter, shifted, number and symbol layouts,
 * the emoticon pager set up by ChatUtils, and the key that moves focus to the next field.
 * openKeyboard touches a named field and returns the keyboard that appears, and press finds each
 * key by its code and taps its centre.
 */
package vn.lanbevan.mobo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Test;

import device.Device;
import vn.lanbevan.mobo.sdk.chat.adapter.EmoticonFactory;
import vn.lanbevan.mobo.sdk.chat.utils.ChatUtils;
import vn.lanbevan.mobo.view.ChangePasswordLayer;
import vn.lanbevan.mobo.view.OverlayTestBase;

public class KeyboardTest extends OverlayTestBase {
    @Test
    public void touchedFieldOpensSdkKeyboardThatTypesAndClosesOnDone() throws Exception {
        KeyboardView kb = openPhoneKeyboard();
        // Code -100 switches to the number layout first so the digit keys exist. Code -5 deletes
        // the "7" just typed, which gives "0901234568".
        press(kb, -100, '0', '9', '0', '1', '2', '3', '4', '5', '6', '7', -5, '8');
        assertEquals("0901234568", ((EditText) device.find("well_come_ed_phone")).getText().toString());
        // After code -3 the keyboard view must be GONE.
        press(kb, -3);
        assertEquals(View.GONE, kb.getVisibility());
    }

    @Test
    public void caseAndNumberKeysSwitchLayouts() throws Exception {
        KeyboardView kb = openPhoneKeyboard();
        assertEquals("q", firstKey(kb));
        // Code 0 toggles case, going q, then Q, then back to q. Code -101 toggles between the
        // number and symbol layouts, and code 0 from the number layout returns to lowercase
        // letters.
        press(kb, 0);
        assertEquals("Q", firstKey(kb));
        press(kb, 0);
        assertEquals("q", firstKey(kb));
        press(kb, -100);
        assertEquals("1", firstKey(kb));
        press(kb, -101);
        assertEquals("[", firstKey(kb));
        press(kb, -101);
        assertEquals("1", firstKey(kb));
        press(kb, 0);
        assertEquals("q", firstKey(kb));
    }

    @Test
    public void emoticonPagerHasADotPerPageAndInsertsTheTappedEmoticon() throws Exception {
        openPhoneKeyboard();
        EditText field = new EditText(game);
        GuiManager2.getInstance().getCurrentLayer().addView(field);
        ChatUtils.setUpEmoticon(field);
        Device.advance(500);
        ViewPager pager = (ViewPager) device.find("chat_footer_viewpager_emotion");
        int pages = pager.getAdapter().getCount();
        assertTrue(pages > 1);
        // The indicator needs one dot per pager page.
        assertEquals(pages, ((LinearLayout) device.find("chat_footer_layout_indicator")).getChildCount());
        // The emoticon view tagged 0 is searched anywhere under the pager. Clicking it must put
        // EMOTIONS_SMILE[0] at the start of the field's text.
        View first = withTag((ViewGroup) pager, 0);
        first.performClick();
        assertTrue(field.getText().toString().startsWith(EmoticonFactory.EMOTIONS_SMILE[0]));
    }

    @Test
    public void nextKeyMovesFocusToTheFollowingField() throws Exception {
        launch();
        GuiManager2.getInstance().showLayer(new ChangePasswordLayer(game));
        Device.advance(100);
        // The key with code 55000, pressed while editText2 has focus, must leave editText3 focused
        // in the keyboard dialog.
        press(openKeyboard("editText2"), 55000);
        assertEquals(device.find("editText3"), GuiManager2.getInstance().getKeyboardDialog().getCurrentFocus());
    }

    /**
     * Taps game_login and waits up to 3 s for login_now, which marks the phone input screen,
     * before touching its phone field.
     */
    private KeyboardView openPhoneKeyboard() throws Exception {
        launch();
        device.tap("game_login");
        Device.waitFor(() -> device.find("login_now") != null, 3000);
        return openKeyboard("well_come_ed_phone");
    }

    /** A finger on the field: it takes the focus and the SDK keyboard shows. */
    private KeyboardView openKeyboard(String name) {
        View field = device.find(name);
        long t = android.os.SystemClock.uptimeMillis();
        // Only ACTION_DOWN at (5, 5) is sent. That alone must focus the field and show the
        // keyboard, which is checked after 500 ms of advanced time.
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Device.advance(500);
        KeyboardView kb = (KeyboardView) device.find("keyboard_view");
        assertEquals(View.VISIBLE, kb.getVisibility());
        return kb;
    }

    /** A finger tap on each key with these codes, as the keyboard view lays its keys out. */
    private static void press(KeyboardView kb, int... codes) {
        for (int c : codes) {
            for (Keyboard.Key k : kb.getKeyboard().getKeys()) {
                if (k.codes[0] == c) {
                    // The key centre in view coordinates is padding plus key offset plus half the
                    // key size. For example, padding 0 with key x 40 and width 80 gives x = 80.
                    float x = kb.getPaddingLeft() + k.x + k.width / 2f, y = kb.getPaddingTop() + k.y + k.height / 2f;
                    long t = android.os.SystemClock.uptimeMillis();
                    kb.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                    kb.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
                    Device.advance(100);
                    // Only the first key with a matching code is tapped. A code that matches no
                    // key in the current layout is skipped without any error.
                    break;
                }
            }
        }
    }

    private static String firstKey(KeyboardView kb) {
        // Reads the label of the first key in the current layout. String.valueOf turns a null
        // label into "null".
        return String.valueOf(kb.getKeyboard().getKeys().get(0).label);
    }

    /**
     * Depth-first search for the first descendant whose tag equals the given one, returning null
     * if none is found.
     */
    private static View withTag(ViewGroup g, Object tag) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View c = g.getChildAt(i);
            if (tag.equals(c.getTag())) {
                return c;
            }
            // The recursive search runs twice on a hit: once to test for a match, then again to
            // return it.
            if (c instanceof ViewGroup && withTag((ViewGroup) c, tag) != null) {
                return withTag((ViewGroup) c, tag);
            }
        }
        return null;
    }
}
