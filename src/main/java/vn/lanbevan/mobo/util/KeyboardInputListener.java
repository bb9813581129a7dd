/*
 * Turns key codes from an on-screen KeyboardView into edits of whichever EditText currently has
 * focus in the given Dialog, and passes a few special keys on to a ResultListener. The view calls
 * onKey for each key, and the focused view is looked up on every call, so one instance serves
 * every text box in the dialog and can move between them with the focus keys. Done, action and the
 * two custom keys are reported as ReturnMessage codes 4 to 7 instead of editing text; the other
 * callbacks do nothing.
 */
package vn.lanbevan.mobo.util;

import android.app.Dialog;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import vn.lanbevan.mobo.model.ReturnMessage;
import vn.lanbevan.sdk.lib.ResultListener;

public class KeyboardInputListener implements KeyboardView.OnKeyboardActionListener {

    /**
     * Searched on every key for the focused view, so it must be the dialog that hosts the text
     * boxes.
     */
    private Dialog dialog;
    /**
     * Receives only the done, action and custom keys; text edits are applied straight to the box.
     */
    private ResultListener<ReturnMessage> listener;

    /**
     * Codes 55000 to 55006 must match the codes given to these keys in the keyboard layout; onKey
     * tests them before its fallback, so they are never typed as characters.
     */
    public static final int KEY_FOCUS_NEXT = 55000;
    public static final int KEY_HOME = 55001;
    public static final int KEY_LEFT = 55002;
    public static final int KEY_RIGHT = 55003;
    public static final int KEY_END = 55004;
    public static final int KEY_FOCUS_PREV = 55005;
    public static final int KEY_CLEAR = 55006;
    /**
     * -3 and -5 are the codes Android's Keyboard class uses for done and delete.
     */
    public static final int KEY_DONE = -3;
    public static final int KEY_DELETE = -5;
    /**
     * A key with code 0 sends the action message instead of inserting a NUL character.
     */
    public static final int KEY_ACTION = 0;
    public static final int KEY_CUSTOM_1 = -100;
    public static final int KEY_CUSTOM_2 = -101;

    // Constructor của class
    // phải cung cấp cho nó dialog để tìm đối tượng EditText có focus
    public KeyboardInputListener(Dialog dialog,
                                 ResultListener<ReturnMessage> listener) {
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        // tìm đối tượng có focus
        View focus = dialog.getCurrentFocus();
        // The class must be exactly EditText; with a subclass or any other view focused, the key
        // does nothing.
        if (focus != null && focus.getClass() == EditText.class) {
            EditText box = (EditText) focus;
            Editable text = box.getText();
            // Only the selection start is used, so with a range selected, delete removes the
            // character before it and typing inserts without replacing the range.
            int cursor = box.getSelectionStart();
            if (primaryCode == KEY_DONE) {// nhấn nút done
                listener.onSuccess(new ReturnMessage(4, null));
            } else if (primaryCode == KEY_DELETE) {// phím xóa
                // At cursor 0 there is no character before the cursor, so delete is skipped.
                if (text != null && cursor > 0) {
                    text.delete(cursor - 1, cursor);
                }
            } else if (primaryCode == KEY_CLEAR) {
                if (text != null) {
                    text.clear();
                }
            } else if (primaryCode == KEY_LEFT) {// mũi tên trái
                if (cursor > 0) {
                    box.setSelection(cursor - 1);
                }
            } else if (primaryCode == KEY_RIGHT) {// mũi tên phải
                // Moving right stops at box.length(), the position after the last character.
                if (cursor < box.length()) {
                    box.setSelection(cursor + 1);
                }
            } else if (primaryCode == KEY_HOME) {// phím home (Fn + <-)
                box.setSelection(0);
            } else if (primaryCode == KEY_END) {// phím end (Fn + ->)
                box.setSelection(box.length());
            } else if (primaryCode == KEY_FOCUS_NEXT) {
                // focusSearch picks the next focusable view in forward order; if there is none,
                // focus stays where it is.
                View nextFocus = box.focusSearch(View.FOCUS_FORWARD);
                if (nextFocus != null) {
                    nextFocus.requestFocus();
                }
            } else if (primaryCode == KEY_FOCUS_PREV) {
                View prevFocus = box.focusSearch(View.FOCUS_BACKWARD);
                if (prevFocus != null) {
                    prevFocus.requestFocus();
                }
            } else if (primaryCode == KEY_ACTION) {
                listener.onSuccess(new ReturnMessage(5, null));
            } else if (primaryCode == KEY_CUSTOM_1) {
                listener.onSuccess(new ReturnMessage(6, null));
            } else if (primaryCode == KEY_CUSTOM_2) {
                listener.onSuccess(new ReturnMessage(7, null));
            } else {// các phím text khác thì insert vào vị trí con trỏ
                // Any other code is cast to a char and inserted at the cursor, e.g. 97 inserts
                // "a".
                text.insert(cursor, Character.toString((char) primaryCode));
            }

        }
    }

    /**
     * Press, release, text and swipe events are ignored; all input goes through onKey.
     */
    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onText(CharSequence text) {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeUp() {
    }
}
