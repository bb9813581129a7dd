/*
 * Full-screen translucent dialog that hosts one LayerBase at a time inside a frame, which sits in
 * a container whose size and position are set in pixels. The constructor inflates the holder
 * layout and caches the container and the frame. GuiManager then calls resizeWithRatio to place
 * the container and goToLayer to swap the visible layer. The dialog cannot be canceled with the
 * back key, so closing it goes through explicit hide or dismiss calls.
 */
package vn.lanbevan.sdk.event.uis;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import vn.lanbevan.sdk.eventsdk.R;

@SuppressLint("NewApi")
public class MeDialog extends Dialog
{
    /**
     * Per instance, so goToLayer uses the frame of the dialog it is called on.
     */
    private FrameLayout content;
    private RelativeLayout sdk_layout;

    public MeDialog(Context context)
    {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        // ADJUST_RESIZE lets the window shrink when the keyboard opens, rather than the keyboard
        // covering the input fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        setContentView(R.layout.sdk_mobo_stake_holder);
        setCancelable(false);
        sdk_layout = (RelativeLayout) this.findViewById(R.id.sdk_dialog_layout);

        content =  (FrameLayout) this.findViewById(R.id.f_content);
    }

    public void clearFocus( View view) {
        // Walks the view tree depth-first: each EditText loses focus and hides the keyboard, and
        // the window is then set to keep the keyboard hidden; other leaf views are ignored.
        if (view instanceof EditText) {

            Log.i("TAG", "clear focus");
            EditText edittext = ((EditText)view);
            edittext.clearFocus();

            InputMethodManager imm = (InputMethodManager) edittext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        } else if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup)view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                clearFocus( viewGroup.getChildAt(i));
            }
        }
    }
    public void goToLayer(LayerBase layer)
    {

        content.removeAllViews();
        // A view can have only one parent, so a layer still attached to another dialog's frame
        // must be detached first, which GuiManager does when it rebuilds the dialog.
        content.addView(layer);
    }

    public void resizeWithRatio(float xx, float yy, float width, float height)
    {
        // Multiplying by 1.0f leaves the value unchanged, and the cast truncates, so 54.9 becomes
        // 54.
        int y = (int) (1.0f * yy );
        int x = (int) (1.0f * xx );
        Window window = getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.CENTER);
        android.widget.RelativeLayout.LayoutParams  layoutParams  = new android.widget.RelativeLayout.LayoutParams(sdk_layout.getLayoutParams());
        layoutParams.width = (int) (width);
        layoutParams.height = (int) (height);
        // The window fills the screen and the margins place the container; on a 1080×1920 screen,
        // LayerBase's values give a 972-pixel square at left 54 and top 474.
        layoutParams.topMargin = y;
        layoutParams.leftMargin = x;
        sdk_layout.setLayoutParams(layoutParams);
    }
    public RelativeLayout getLayerContainer()
    {

        return sdk_layout;
    }
}
