package vn.lanbevan.mobo.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputType;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import vn.lanbevan.mobo.model.ReturnMessage;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.util.GuiManager2;

/**
 * Base of the screens shown inside GuiManager2's LayerDialog. Building a layer re-skins the
 * dialog container and sizes it to a centred square of 90% of the shorter screen edge.
 */
public class LayerBase2 extends RelativeLayout implements View.OnClickListener {
    public static boolean showLayerFlag = false;

    protected View parentView;
    private int prevAdjust = -1;
    private int baseY = -1;

    public LayerBase2(Context context) {
        super(context);
        showLayerFlag = true;
        GuiManager2.getInstance().getKeyboardDialog().getContentView().setBackgroundResource(R.drawable.sdk_mobo_bogoc_background);
        DisplayMetrics dm = new DisplayMetrics();
        MoboSDK.getInstance().getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = (int) (Math.min(dm.widthPixels, dm.heightPixels) * 0.9);
        GuiManager2.getInstance().setKeyboardBounds(dm.widthPixels / 2 - width / 2, dm.heightPixels / 2 - width / 2, width, width);
    }

    /** The views a layer adds (its inflated screen) fill it, as the layer fills its dialog. */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /** A null reply, or one without a message, is a network failure. */
    public void handleMessage(ReturnMessage message) {
        if (message == null || message.getMessage() == null) {
            GuiManager2.getInstance().showOkDialog(getResources().getString(R.string.error_dialog_network_fail),
                    getResources().getString(R.string.error_dialog_title), getResources().getString(R.string.error_dialog_button));
        }
    }

    public void onClick(View v) {
    }

    /** Hides the SDK dialog; hideKeyboardDialog brings the Me button back. */
    public void closeButtonPressed() {
        showLayerFlag = false;
        GuiManager2.getInstance().hideKeyboardDialog();
    }

    /** Like showKeyBoard, but the field's input type stays as it is. */
    public void showKeyBoardWithOutType(int type, EditText editText, int adjust) {
        registerEditText(type, editText, adjust, false);
    }

    public void showKeyBoard(int type, EditText editText) {
        registerEditText(type, editText, 0, true);
    }

    public void showKeyBoard(int type, EditText editText, int adjust) {
        registerEditText(type, editText, adjust, true);
    }

    /**
     * The system keyboard is kept away (input type TYPE_NULL until the first touch); a touch focuses the
     * field, opens the SDK keyboard of the given type and shifts the current layer up by adjust.
     */
    private void registerEditText(final int type, final EditText edittext, final int adjust, final boolean withType) {
        final int inType = edittext.getInputType();
        if (withType) {
            edittext.setInputType(InputType.TYPE_NULL);
        }
        InputMethodManager imm = (InputMethodManager) edittext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(edittext.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        edittext.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (withType) {
                    edittext.setInputType(inType | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                }
                edittext.setSelection(edittext.getText().length());
                edittext.requestFocus();
                GuiManager2.getInstance().setKeyboardLayout(type);
                GuiManager2.getInstance().getCurrentLayer().moveViewUp(adjust);
                return true;
            }
        });
    }

    /** Bolds the first occurrence of each string in the view's text. */
    public static void bold(TextView textView, String... strings) {
        String text = textView.getText().toString();
        SpannableString span = new SpannableString(text);
        for (String s : strings) {
            int begin = s == null ? -1 : text.indexOf(s);
            if (begin != -1) {
                span.setSpan(new StyleSpan(Typeface.BOLD), begin, begin + s.length(), 0);
            }
        }
        textView.setText(span);
    }

    public String getNameBoldWithColor(String color, String text) {
        return "<font color='" + color + "'><b>" + text + "</b></font>";
    }

    /**
     * -1 restores the container's saved top margin; any other value saves it once and sets the
     * margin to -adjust.
     */
    public void moveViewUp(int adjust) {
        View container = GuiManager2.getInstance().getKeyboardDialog().getContentView();
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
        if (adjust == prevAdjust) {
            return;
        }
        if (baseY == -1) {
            baseY = lp.topMargin;
        }
        if (adjust == -1) {
            lp.topMargin = baseY;
            baseY = -1;
        } else {
            lp.topMargin = -adjust;
        }
        prevAdjust = adjust;
        container.setLayoutParams(lp);
    }
}
