/*
 * Draws a bitmap through a BitmapShader whose matrix fits it into the bounds. update() recomputes
 * the shader matrix and the drawn rectangle whenever the bounds, scale type or border width
 * change. draw() then fills that rectangle with the shader paint, rounded or as an oval, and
 * strokes the border over it. The border colour is taken from borderColors for the current state
 * in setBorderColors and again on each state change.
 */
package vn.lanbevan.mobo.view.uis;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.ImageView.ScaleType;

/**
 * Draws a bitmap fitted by an ImageView scale type, clipped to a rounded rectangle or an oval, with
 * an optional border whose colour follows the drawable state. Used by ViewRoundedImage and ViewFeedImage.
 */
public class RoundedDrawable extends Drawable {

    /**
     * The intrinsic size used for fitting: density-scaled when Resources were given, raw pixels
     * otherwise.
     */
    private final int bitmapWidth;
    private final int bitmapHeight;
    private final BitmapShader shader;
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();
    private final RectF drawRect = new RectF();

    private ScaleType scaleType = ScaleType.FIT_CENTER;
    private float cornerRadius = 0;
    private int borderWidth = 0;
    private ColorStateList borderColors = ColorStateList.valueOf(Color.BLACK);
    private boolean oval = false;

    public RoundedDrawable(Resources res, Bitmap bitmap) {
        bitmapWidth = res != null ? bitmap.getScaledWidth(res.getDisplayMetrics()) : bitmap.getWidth();
        bitmapHeight = res != null ? bitmap.getScaledHeight(res.getDisplayMetrics()) : bitmap.getHeight();
        // CLAMP extends the edge pixels past the bitmap, but drawRect is kept inside the mapped
        // image, so those pixels are not normally painted.
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        bitmapPaint.setShader(shader);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.BLACK);
    }

    /** Wraps a drawable (each layer of a LayerDrawable); one that cannot be drawn into a bitmap is kept as it is. */
    public static Drawable fromDrawable(Resources res, Drawable drawable) {
        // A null or already rounded drawable passes through unchanged, so a second call returns
        // the same object.
        if (drawable == null || drawable instanceof RoundedDrawable) return drawable;
        if (drawable instanceof LayerDrawable) {
            LayerDrawable ld = (LayerDrawable) drawable;
            Drawable[] layers = new Drawable[ld.getNumberOfLayers()];
            for (int i = 0; i < layers.length; i++) layers[i] = fromDrawable(res, ld.getDrawable(i));
            return new LayerDrawable(layers);
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return new RoundedDrawable(res, ((BitmapDrawable) drawable).getBitmap());
        }
        int w = drawable.getIntrinsicWidth(), h = drawable.getIntrinsicHeight();
        // A drawable without a positive intrinsic size cannot be rasterised here, so it is
        // returned unchanged.
        if (w <= 0 || h <= 0) return drawable;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        // Resources are null because the bitmap was drawn at the drawable's own size, so its pixel
        // size is already the intrinsic size wanted.
        return new RoundedDrawable(null, bitmap);
    }

    public RoundedDrawable setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType == null ? ScaleType.FIT_CENTER : scaleType;
        update();
        return this;
    }

    public RoundedDrawable setCornerRadius(float radius) {
        cornerRadius = radius;
        // The radius affects neither the matrix nor drawRect, so a redraw is enough; the same
        // holds for setOval.
        invalidateSelf();
        return this;
    }

    public RoundedDrawable setBorderWidth(int width) {
        borderWidth = width;
        borderPaint.setStrokeWidth(width);
        // The border width sets the inset of drawRect, so the geometry is recomputed.
        update();
        return this;
    }

    public RoundedDrawable setBorderColors(ColorStateList colors) {
        borderColors = colors != null ? colors : ColorStateList.valueOf(Color.BLACK);
        // Applies the colour for the current state now instead of waiting for the next
        // onStateChange.
        borderPaint.setColor(borderColors.getColorForState(getState(), borderColors.getDefaultColor()));
        invalidateSelf();
        return this;
    }

    public RoundedDrawable setOval(boolean oval) {
        this.oval = oval;
        invalidateSelf();
        return this;
    }

    /** Maps the bitmap into the bounds by the scale type; the border lies on the image's edge. */
    private void update() {
        RectF bounds = new RectF(getBounds());
        RectF src = new RectF(0, 0, bitmapWidth, bitmapHeight);
        float scale;
        switch (scaleType) {
            case CENTER:
                // CENTER does not scale, and the offset is rounded to whole pixels. Example:
                // bounds 200 wide and a bitmap 100 wide give an x offset of 50.
                shaderMatrix.setTranslate(Math.round(bounds.left + (bounds.width() - bitmapWidth) / 2),
                        Math.round(bounds.top + (bounds.height() - bitmapHeight) / 2));
                break;
            case CENTER_CROP:
            case CENTER_INSIDE:
                // CENTER_CROP takes the larger ratio so the image covers the bounds: bounds
                // 200x100 and a bitmap 100x100 give scale 2, a 200x200 image shifted by (0, -50).
                // CENTER_INSIDE takes the smaller ratio capped at 1, so it only shrinks: a 400x400
                // bitmap in 200x100 gives 0.25, a 100x100 image at (50, 0).
                scale = scaleType == ScaleType.CENTER_CROP
                        ? Math.max(bounds.width() / bitmapWidth, bounds.height() / bitmapHeight)
                        : Math.min(1f, Math.min(bounds.width() / bitmapWidth, bounds.height() / bitmapHeight));
                shaderMatrix.setScale(scale, scale);
                shaderMatrix.postTranslate(Math.round(bounds.left + (bounds.width() - bitmapWidth * scale) / 2),
                        Math.round(bounds.top + (bounds.height() - bitmapHeight * scale) / 2));
                break;
            case FIT_START:
                shaderMatrix.setRectToRect(src, bounds, Matrix.ScaleToFit.START);
                break;
            case FIT_END:
                shaderMatrix.setRectToRect(src, bounds, Matrix.ScaleToFit.END);
                break;
            case FIT_XY:
            case MATRIX:
                shaderMatrix.setRectToRect(src, bounds, Matrix.ScaleToFit.FILL);
                break;
            // Reached by FIT_CENTER, the default scale type.
            default:
                shaderMatrix.setRectToRect(src, bounds, Matrix.ScaleToFit.CENTER);
                break;
        }
        RectF image = new RectF(src);
        shaderMatrix.mapRect(image);
        // intersect trims the mapped image to the bounds, and with no overlap drawRect becomes
        // empty, so draw paints nothing. In the CENTER_CROP example, (0,-50,200,150) becomes
        // (0,0,200,100).
        if (!image.intersect(bounds)) image.setEmpty();
        drawRect.set(image);
        // Moving in by half the border width keeps the stroke, which is centred on drawRect,
        // inside the image: a width of 4 turns (0,0,200,100) into (2,2,198,98).
        drawRect.inset(borderWidth / 2f, borderWidth / 2f);
        shader.setLocalMatrix(shaderMatrix);
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // The fit depends on the bounds, so each resize recomputes it.
        update();
    }

    @Override
    public void draw(Canvas canvas) {
        if (oval) {
            canvas.drawOval(drawRect, bitmapPaint);
            if (borderWidth > 0) canvas.drawOval(drawRect, borderPaint);
        } else {
            canvas.drawRoundRect(drawRect, cornerRadius, cornerRadius, bitmapPaint);
            if (borderWidth > 0) canvas.drawRoundRect(drawRect, cornerRadius, cornerRadius, borderPaint);
        }
    }

    @Override
    public boolean isStateful() {
        // State changes matter to this drawable only when the border colour list is stateful.
        return borderColors.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        int color = borderColors.getColorForState(state, borderColors.getDefaultColor());
        // Returning false when the colour is unchanged tells the framework that no redraw is
        // needed.
        if (borderPaint.getColor() == color) return false;
        borderPaint.setColor(color);
        return true;
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmapWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmapHeight;
    }

    @Override
    public void setAlpha(int alpha) {
        bitmapPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        bitmapPaint.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // TRANSLUCENT because the rounded or oval clip leaves transparent corners.
        return PixelFormat.TRANSLUCENT;
    }
}
