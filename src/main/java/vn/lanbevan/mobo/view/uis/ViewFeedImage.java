/*
 * An ImageView that wraps its image and background drawables through RoundedDrawable and pushes
 * into them its corner radius, border width and colours, oval flag and scale type. Styled
 * attributes from the ViewRoundedImage styleable seed those values. Each setter that changes one
 * re-applies the values to the stored drawables. The ImageView itself is kept at FIT_XY for every
 * scale type except MATRIX, while the requested type goes to the drawable. Remote images load
 * through Picasso.
 */
package vn.lanbevan.mobo.view.uis;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import vn.lanbevan.mobo.sdk.R;

public class ViewFeedImage extends ImageView {
    public static final String TAG = "ViewRoundedImage";

    // Constants for ScaleType
    private static final ScaleType[] SCALE_TYPES = { ScaleType.MATRIX, ScaleType.FIT_XY, ScaleType.FIT_START,
            ScaleType.FIT_CENTER, ScaleType.FIT_END, ScaleType.CENTER, ScaleType.CENTER_CROP, ScaleType.CENTER_INSIDE };

    // Default values
    public static final int DEFAULT_CORNER_RADIUS = 0;
    public static final int DEFAULT_BORDER_WIDTH = 0;

    /**
     * Wrapped form of the image last set, or null after the image is cleared.
     */
    private Drawable imageDrawable;
    /**
     * Wrapped background. It gets radius and border only when roundBackground is true.
     */
    private Drawable backgroundDrawable;
    /**
     * Scale type as requested by callers and returned by getScaleType. The superclass may hold
     * FIT_XY instead.
     */
    private ScaleType scaleType;

    private int cornerRadius = DEFAULT_CORNER_RADIUS;
    private int borderWidth = DEFAULT_BORDER_WIDTH;
    private ColorStateList borderColors = ColorStateList.valueOf(Color.BLACK);

    private boolean roundBackground = false;
    private boolean oval = false;

    public ViewFeedImage(Context context) {
        super(context);
        // Uses the same default as the styled constructor when no scaleType attribute is given.
        setScaleType(ScaleType.FIT_CENTER);
    }

    public ViewFeedImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewFeedImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Reads the ViewRoundedImage styleable, the same attribute set ViewRoundedImage uses.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewRoundedImage, defStyle, 0);

        // -1 marks an absent attribute. A present value indexes SCALE_TYPES, whose order follows
        // android:scaleType's integer values, from 0 for matrix to 7 for centerInside.
        int index = a.getInt(R.styleable.ViewRoundedImage_android_scaleType, -1);
        if (index >= 0) {
            setScaleType(SCALE_TYPES[index]);
        } else {
            setScaleType(ScaleType.FIT_CENTER);
        }

        // A default of -1 lets an absent dimension fall through to the zero clamp below.
        cornerRadius = a.getDimensionPixelSize(R.styleable.ViewRoundedImage_corner_radius, -1);
        borderWidth = a.getDimensionPixelSize(R.styleable.ViewRoundedImage_border_width, -1);

        if (cornerRadius < 0) {
            cornerRadius = 0;
        }

        if (borderWidth < 0) {
            borderWidth = 0;
        }

        // getColorStateList returns null when border_color is unset, in which case black is used.
        borderColors = a.getColorStateList(R.styleable.ViewRoundedImage_border_color);

        if (borderColors == null) {
            borderColors = ColorStateList.valueOf(Color.BLACK);
        }

        roundBackground = a.getBoolean(R.styleable.ViewRoundedImage_mutate_background, false);
        oval = a.getBoolean(R.styleable.ViewRoundedImage_oval, false);

        // Runs after every attribute is read, so any stored drawables get the final radius, border
        // and oval values.
        applyImageDrawable();
        applyBackgroundDrawable();

        // The TypedArray is recycled only after all values have been copied into fields.
        a.recycle();
    }

    private void applyImageDrawable() {
        applyDrawable(imageDrawable, false);
    }

    private void applyBackgroundDrawable() {
        applyDrawable(backgroundDrawable, true);
    }

    /**
     * Pushes the current settings into a RoundedDrawable, or into each layer of a LayerDrawable by
     * recursion. Other drawable types are left as they are. Backgrounds get zero radius and border
     * unless roundBackground is set: with radius 8 and roundBackground false, the image is rounded
     * at 8 and the background stays square.
     */
    private void applyDrawable(Drawable drawable, boolean isBackground) {
        if (drawable == null) {
            return;
        }

        if (drawable instanceof RoundedDrawable) {
            ((RoundedDrawable) drawable).setScaleType(scaleType)
                    .setCornerRadius(roundBackground || !isBackground ? cornerRadius : 0)
                    .setBorderWidth(roundBackground || !isBackground ? borderWidth : 0)
                    .setBorderColors(borderColors).setOval(oval);
        }
        else if (drawable instanceof LayerDrawable) {
            // loop through layers and set drawable attrs
            LayerDrawable ld = ((LayerDrawable) drawable);
            for (int i = 0, layers = ld.getNumberOfLayers(); i < layers; i++) {
                applyDrawable(ld.getDrawable(i), isBackground);
            }
        }
    }

    public boolean isOval() {
        return oval;
    }

    public boolean isRoundBackground() {
        return roundBackground;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    public ColorStateList getBorderColors() {
        return borderColors;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    @Override
    public ScaleType getScaleType() {
        return scaleType;
    }

    @Override
    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    public void setBackground(Drawable background) {
        // Forwards to setBackgroundDrawable so both entry points wrap the background the same way.
        setBackgroundDrawable(background);
    }

    @Deprecated
    @SuppressWarnings("deprecation")
    @Override
    public void setBackgroundDrawable(Drawable background) {
        // The drawable is wrapped and configured first, then given to the superclass so the
        // wrapped form is what draws.
        backgroundDrawable = RoundedDrawable.fromDrawable(getResources(), background);
        applyBackgroundDrawable();
        super.setBackgroundDrawable(backgroundDrawable);
    }

    public void setBorderWidth(int width) {
        // An equal width returns without re-applying or redrawing.
        if (borderWidth != width) {
            borderWidth = width;
            applyImageDrawable();
            applyBackgroundDrawable();
            invalidate();
        }
    }

    public void setCornerRadius(int radius) {
        if (cornerRadius == radius)
            return;
        cornerRadius = radius;
        applyImageDrawable();
        applyBackgroundDrawable();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        if (bm != null) {
            // A bitmap is always wrapped in a new RoundedDrawable. Null clears both the stored
            // image and the superclass image.
            imageDrawable = new RoundedDrawable(getResources(), bm);
            applyImageDrawable();
        } else {
            imageDrawable = null;
        }
        super.setImageDrawable(imageDrawable);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if (drawable != null) {
            // The converted drawable is stored so that later setter changes can reach it.
            imageDrawable = RoundedDrawable.fromDrawable(getResources(), drawable);
            applyImageDrawable();
        } else {
            imageDrawable = null;
        }
        super.setImageDrawable(imageDrawable);
    }

    @Override
    public void setImageResource(int resId) {
        // The superclass resolves the resource, then the result is routed through setImageDrawable
        // to be wrapped.
        super.setImageResource(resId);
        setImageDrawable(getDrawable());
    }

    public void setImageUrl(String imageUrl) {
        // With a non-empty URL, the loading drawable is only a placeholder until Picasso delivers
        // the image through this view's image setters.
        if (imageUrl.isEmpty()) {
            Picasso.with(getContext()).load(R.drawable.sdk_mobo_m_0_image_loading).into(this);
        } else {
            Picasso.with(getContext()).load(imageUrl).placeholder(R.drawable.sdk_mobo_m_0_image_loading).into(this);
        }
    }

    /**
     * Control whether the bitmap crop to circle<br>
     * Default value is false<br>
     * 
     * @param isCircle
     * @see #setCornerRadius(int)
     * @see #isOval()
     * @see #setOval(boolean)
     */
    public void setOval(boolean isCircle) {
        // Unlike the other setters, this one re-applies and redraws even when the value has not
        // changed.
        this.oval = isCircle;
        applyImageDrawable();
        applyBackgroundDrawable();
        invalidate();
    }

    /**
     * Control background corner is visible or not when use {@link #setCornerRadius(int)}<br>
     * 
     * @see #isRoundBackground()
     * @param roundBackground
     */
    public void setRoundBackground(boolean roundBackground) {
        // Only the background needs re-applying, because the image is rounded whatever this flag
        // is.
        if (this.roundBackground == roundBackground)
            return;

        this.roundBackground = roundBackground;

        applyBackgroundDrawable();
        invalidate();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Null is rejected with an exception instead of being ignored.
        if (scaleType == null) {
            throw new NullPointerException();
        }

        if (this.scaleType != scaleType) {
            this.scaleType = scaleType;

            // Every type except MATRIX maps to FIT_XY on the ImageView, so the drawable fills the
            // bounds and the RoundedDrawable handles the requested type. MATRIX passes through
            // unchanged.
            switch (scaleType) {
            case CENTER:
            case CENTER_CROP:
            case CENTER_INSIDE:
            case FIT_CENTER:
            case FIT_START:
            case FIT_END:
            case FIT_XY:
                super.setScaleType(ScaleType.FIT_XY);
                break;
            default:
                super.setScaleType(scaleType);
                break;
            }

            applyImageDrawable();
            applyBackgroundDrawable();
            invalidate();
        }
    }
}
