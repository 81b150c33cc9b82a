/*
 * Two coordinate systems meet in draw: the shader maps the whole bitmap onto getBounds(), while
 * the visible shape is cut from the separate rect. Where rect and bounds differ, the image is
 * cropped by the rounded rectangle rather than fitted into it.
 */
package decom.catalog.promotion;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap, stretched over the drawable's bounds, inside a rounded rectangle. The rectangle
 * is the owner's live RectF (GiftCard's border), read on every draw.
 */
public class DecomDrawable extends Drawable {
    private final Bitmap bitmap;
    private final RectF rect;
    private final int cornerRadius;
    private final Paint paint;
    private final Matrix matrix = new Matrix();

    public DecomDrawable(Bitmap bitmap, RectF rect, int cornerRadius) {
        this.bitmap = bitmap;
        this.rect = rect;
        this.cornerRadius = cornerRadius;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // CLAMP repeats the bitmap's edge pixels wherever the rounded rectangle reaches past the
        // area the bitmap is mapped to.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    }

    @Override
    public void draw(Canvas canvas) {
        // The matrix is rebuilt on every draw, so new bounds take effect at once. FILL scales each
        // axis on its own: a 200x100 bitmap in 400x400 bounds is scaled 2 times across and 4 times
        // down.
        matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(getBounds()),
                Matrix.ScaleToFit.FILL);
        paint.getShader().setLocalMatrix(matrix);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // The rounded corners leave transparent pixels, so the drawable is reported as
        // translucent.
        return PixelFormat.TRANSLUCENT;
    }
}
