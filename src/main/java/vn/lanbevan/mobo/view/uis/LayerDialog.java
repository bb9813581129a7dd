package vn.lanbevan.mobo.view.uis;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.view.LayerBase2;

/**
 * The full-screen SDK dialog that every LayerBase2 is shown in: a placed container holding one
 * layer, with the SDK keyboard and the emoticon panel at the bottom.
 */
public class LayerDialog extends Dialog {
    private final RelativeLayout container;
    private final FrameLayout content;

    public LayerDialog(Activity activity) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.sdk_mobo_stake_holder);
        // Closing goes through the layers' own buttons.
        setCancelable(false);
        container = (RelativeLayout) findViewById(R.id.sdk_dialog_layout);
        content = (FrameLayout) findViewById(R.id.f_content);
    }

    /** Only one layer is shown at a time; the previous one is removed first. */
    public void setLayer(LayerBase2 layer) {
        content.removeAllViews();
        if (layer.getParent() != null) {
            ((ViewGroup) layer.getParent()).removeView(layer);
        }
        content.addView(layer);
    }

    /** Places the container at (x, y) with the given size inside the full-screen window. */
    public void setLayerBounds(float x, float y, float width, float height) {
        Window window = getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) width, (int) height);
        lp.leftMargin = (int) x;
        lp.topMargin = (int) y;
        container.setLayoutParams(lp);
    }

    /** Shows the dialog with this layer in it (the emoticon panel opens over the current layer). */
    public void showOnLayer(LayerBase2 layer) {
        if (layer.getParent() != content) {
            setLayer(layer);
        }
        show();
    }

    public View getContentView() {
        return container;
    }

    public void showText(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
