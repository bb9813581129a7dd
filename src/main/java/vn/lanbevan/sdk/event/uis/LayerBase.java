package vn.lanbevan.sdk.event.uis;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import vn.lanbevan.mobo.model.ReturnMessage;
import vn.lanbevan.sdk.event.mtsdk.MTSDK;
import vn.lanbevan.sdk.eventsdk.R;

/**
 * Base for screens shown inside the shared MeDialog. Building any layer re-sizes and re-skins the
 * dialog container.
 */
@SuppressLint("NewApi")
public class LayerBase extends RelativeLayout implements View.OnClickListener {
    public Button backButon;
    public Button closeButton;


    public static boolean showLayerFlag = false;

    protected View parentView;
    private int prevAdjust = -1;
    private int baseY = -1;

    public LayerBase(Context context) {
        // initView runs before sizing. GuiManager.getInstance() inside initStandarLayoutParams
        // creates the manager if it does not exist yet.
        super(context);
        initView();
        initStandarLayoutParams(context);
    }


    public void initStandarLayoutParams(Context context) {
        GuiManager.getInstance().getMedialog().getLayerContainer().setBackgroundDrawable(MTSDK.getInstance().getActivity().getResources().getDrawable(R.drawable.sdk_mobo_bogoc_dialog));
        DisplayMetrics displaymetrics = new DisplayMetrics();
        MTSDK.getInstance().getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // The layer is a square whose side is 90% of the shorter screen edge, centred. For
        // example, 1080x1920 gives width 972, x 54 and y 474.
        int width = (int) (Math.min(displaymetrics.widthPixels, displaymetrics.heightPixels)*0.9);
        int x = displaymetrics.widthPixels/2 - width/2;
        int y = displaymetrics.heightPixels/2 - width/2;
        GuiManager.getInstance().resizeLayer(x, y, width, width);
    }
    protected void initView() {
        showLayerFlag = true;
    }

    /**
     * @param messages
     * handle fail when get data from server
     */
    public void handleMessage(ReturnMessage messages) {
        // A null message, or one with no text, is treated as a network failure. The replacement
        // message tagged -100 stays local and is not passed back.
        if (messages==null || messages.getMessage() == null) {
            messages = new ReturnMessage();
            messages.setTag(-100);
            GuiManager.getInstance().showOKDialog(getResources().getString(R.string.error_dialog_network_fail),
                    getResources().getString(R.string.error_dialog_title), getResources().getString(R.string.error_dialog_button));
            }
    }

    public void onClick(View v) {
        if (v == backButon) {
            backButtonPressed();
        }
        if (v == closeButton) {
            closeButtonPressed();

        }
    }

    public void backButtonPressed() {

    }

    public void closeButtonPressed() {
        showLayerFlag = false;
        MTSDK.getInstance().hide(MTSDK.getInstance().getActivity());
    }

    /**
     * Unlike showKeyBoard, this leaves the field's input type unchanged.
     */
    public void showKeyBoardWithOutType(int type, final EditText editText, int adjust) {
        Log.i("TAG", "showKeyBoard");
        registerEditTextWithOut(editText, adjust);
    }

    public void showKeyBoard(int type, final EditText editText) {
        Log.i("TAG", "showKeyBoard");
        registerEditText(editText, 0);
    }

    public void showKeyBoard(int type, final EditText editText, int adjust) {
        Log.i("TAG", "showKeyBoard");
        registerEditText(editText, adjust);
    }

    private void registerEditTextWithOut(final EditText edittext, final int adjust) {
        final InputMethodManager imm = (InputMethodManager) edittext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(edittext.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        edittext.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                edittext.setSelection(edittext.getText().toString().length());
                if (v != null) {
                    String strTag = (String) v.getTag();
                }
                edittext.requestFocus();
                // This shifts the layer GuiManager holds as current, which need not be this one.
                GuiManager.getInstance().getCurrentLayer().moveViewUp(adjust);

                // Returning true consumes the touch, so the tap does not place the cursor; it is
                // forced to the end instead.
                return true;
            }
        });
    }

    private void registerEditText(final EditText edittext, final int adjust) {
        final int inType = edittext.getInputType();
        // TYPE_NULL keeps the keyboard from opening on focus. The saved type is restored on the
        // first touch, with suggestions turned off.
        edittext.setInputType(InputType.TYPE_NULL);
        final InputMethodManager imm = (InputMethodManager) edittext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(edittext.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        edittext.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                edittext.setSelection(edittext.getText().toString().length());
                if (v != null) {
                    String strTag = (String) v.getTag();
                }
                edittext.setInputType(inType | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                edittext.requestFocus();
                GuiManager.getInstance().getCurrentLayer().moveViewUp(adjust);

                return true;
            }
        });
    }


    /**
     * This to create a bold boldify a substring or all occurrences of a strings within a string.
     * The will be applied on all occurrences, but while the boldifying the other occurrences are not effected.
     *
     * @param textView text view containing the typographic attribute
     * @param strings  a substring of the input string, this cannot be null and should be a member or string.
     */

    public static void bold(TextView textView, String... strings) {
        String tempString = textView.getText().toString();
        SpannableString spanString = new SpannableString(tempString);
        for (String string : strings) {
            // Only the first occurrence of each string is bolded.
            int begin = tempString.indexOf(string);
            int length = string.length();
            if (begin != -1) {
                spanString.setSpan(new StyleSpan(Typeface.BOLD), begin, begin + length, 0);
            }
        }
        textView.setText(spanString);
    }

    /**
     * This method converts a string into bold and with given color in a textview.
     *
     * @param textView  text view containing the typographic attribute
     * @param colorCode the color of substring
     * @param strings   a substring of the input string, this cannot be null and should be a member or string.
     */

    public void boldWithColor(TextView textView, String colorCode, String... strings) {
        String tempString = textView.getText().toString();
        for (String string : strings) {
            if (string == null || "".equals(string)) {
                continue;
            }
            String text = "<font color='" + colorCode + "'><b>" + string.toString() + "</b></font>";
            // Each string is matched literally, and the replacement is used as plain text.
            // Null and empty strings are skipped above.
            tempString = tempString.replaceAll(Pattern.quote(string), Matcher.quoteReplacement(text));
        }
        textView.setText(Html.fromHtml(tempString), TextView.BufferType.SPANNABLE);
    }

    /**
     * -1 means no shift. The first non -1 adjust saves the current top margin in baseY and sets
     * the margin to -adjust. A later -1 restores baseY and clears it. For example, margin 474 with
     * adjust 200 becomes -200, and then adjust -1 returns it to 474.
     */
    public void moveViewUp(int adjust) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) GuiManager.getInstance().getMedialog().getLayerContainer().getLayoutParams();
        boolean isMove = false;
        // When going from one shift to another, the margin is reset to the saved base before the
        // new shift is applied.
        if (adjust != -1 && prevAdjust != -1) {
            lp.topMargin = baseY;
            isMove = true;
        }

        if (baseY == -1) {
            baseY = lp.topMargin;
        }

        if (adjust == -1) {
            if (prevAdjust != -1) {
                isMove = true;
            }
        } else if (prevAdjust == -1) {
            isMove = true;
        }

        if (isMove) {
            prevAdjust = adjust;
            if (adjust != -1) {
                lp.topMargin =  -prevAdjust;
            } else {
                lp.topMargin = baseY;
                baseY = -1;
            }
        }
    }
}
