package vn.lanbevan.mobo.view.uis;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.view.animation.Animation;

/** The SDK's on-screen keyboard in LayerDialog; it slides in and out at the bottom. */
public class ViewCustomKeyboard extends KeyboardView {

    public ViewCustomKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showWithAnimation(Animation animation) {
        setVisibility(VISIBLE);
        startAnimation(animation);
    }

    /** The view is set GONE before the slide-out starts, as hideEmoticons does. */
    public void hideWithAnimation(Animation animation) {
        setVisibility(GONE);
        startAnimation(animation);
    }
}
