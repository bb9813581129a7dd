/*
 * A ViewRoundedImage that draws as a circle by defaulting its corner radius to half its laid-out
 * width. It loads URLs with Picasso, showing the loading drawable meanwhile.
 */
package vn.lanbevan.mobo.view.uis;

import android.content.Context;
import android.util.AttributeSet;

import com.squareup.picasso.Picasso;

import vn.lanbevan.mobo.sdk.R;

public class ViewCircleImageView extends ViewRoundedImage {
    public ViewCircleImageView(Context context) {
        super(context);
    }

    public ViewCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewCircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // A radius is filled in only when none is set. For example, l 10 and r 111 give width 101
        // and a radius of 50 by integer division.
        if (super.getCornerRadius() <= 0)
            super.setCornerRadius((r - l) / 2);
    }

    @Override
    public void setImageUrl(String imageUrl) {
        // An empty URL loads just the bundled loading drawable, with no network request.
        if (imageUrl.isEmpty()) {
            Picasso.with(getContext()).load(R.drawable.sdk_mobo_m_0_image_loading).into(this);
        } else {
            Picasso.with(getContext()).load(imageUrl).placeholder(R.drawable.sdk_mobo_m_0_image_loading).into(this);
        }
    }
}
