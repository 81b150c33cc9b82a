package decom.catalog.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView clipped to a rectangle with rounded corners, with a border drawn along its edge. The
 * clip applies to whatever the view draws, so bitmaps, Glide drawables, tinted icons and the
 * background are all rounded the same way. The border stays transparent until a colour is set.
 */
public class DecomRoundedImageView extends ImageView {

    private final float cornerRadius;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();

    public DecomRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final float density = context.getResources().getDisplayMetrics().density;
        cornerRadius = 8 * density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(Color.TRANSPARENT);
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Half the stroke lies outside the path, so the path is inset by it to keep the border
        // whole inside the view.
        final float inset = borderPaint.getStrokeWidth() / 2;
        rect.set(inset, inset, w - inset, h - inset);
        clipPath.reset();
        clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
    }

    /**
     * The clip is set in draw rather than onDraw, so a background colour is rounded too.
     */
    @Override
    public void draw(Canvas canvas) {
        final int save = canvas.save();
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restoreToCount(save);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, borderPaint);
    }
}
