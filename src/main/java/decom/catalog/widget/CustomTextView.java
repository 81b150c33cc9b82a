/*
 * Draws a diagonal band across the view and writes a string rotated 45 degrees along it. setValues
 * picks the diagonal and typeface from the layout direction, stores the colors, text and padding,
 * and invalidates. onDraw builds the band as a path whose thickness comes from the text height
 * plus padding and fills it. It then rotates the canvas and draws the text centred along that
 * diagonal. Nothing is drawn until setValues supplies nonzero colors and non-empty text.
 */
package decom.catalog.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import decom.catalog.R;
import decom.catalog.util.Constants;

public class CustomTextView extends View {

    private final Paint paint;
    private final Path path;
    private final Rect rect;
    /**
     * Zero means unset here: isParameterValid rejects a color of 0, so fully transparent black can
     * never be drawn.
     */
    private int backColor, textColor, padding;
    /**
     * Stays null until setValues calls setDirection; onDraw only reads it after the validity guard
     * passes.
     */
    private Constants.TextDirection direction;
    private Typeface font;

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GiftCard, -1, 0);
        typedArray.recycle();
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        paint = new Paint();
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setTextSize(getResources().getDimension(R.dimen.textSize4));
        paint.setDither(true);
        paint.setAntiAlias(true);

        path = new Path();
        rect = new Rect();
    }

    public CustomTextView(Context context) {
        this(context, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The default zero colors and empty text keep this guard false until setValues runs.
        if (isParameterValid(textColor, backColor, text)) {
            super.onDraw(canvas);

            int width = getWidth();
            int height = getHeight();

            paint.getTextBounds(text, 0, text.length(), rect);
            // Band thickness t: the text's bounding height plus padding on both sides.
            float txtHight = rect.height() + padding * 2;
            float txtWidth = paint.measureText(text);

            path.reset();
            // Any direction other than TopRight_To_BottomLeft draws the band along the top-left to
            // bottom-right diagonal. On a square view, a horizontal offset of t*sqrt(2) gives a
            // band whose perpendicular width is t; for example, t = 20 gives an offset of about
            // 28.3.
            if (!TextUtils.equals(direction.name(), ("TopRight_To_BottomLeft"))) {
                path.moveTo(0, 0);
                path.lineTo((float) (txtHight * Math.sqrt(2)), 0);
                path.lineTo(width, (float) (height - txtHight * Math.sqrt(2)));
                path.lineTo(width, height);
            } else {
                path.moveTo(width, 0);
                path.lineTo((float) (width - txtHight * Math.sqrt(2)), 0);
                path.lineTo(0, (float) (height - txtHight * Math.sqrt(2)));
                path.lineTo(0, height);
            }

            paint.setColor(backColor);
            canvas.drawPath(path, paint);

            paint.setColor(textColor);
            // Start offset that centres the text along a square view's diagonal: for width 100 and
            // text width 60, (141.4 - 60) / 2 is about 40.7.
            double pixel = (width * Math.sqrt(2) - txtWidth) / 2;

            if (!TextUtils.equals(direction.name(), ("TopRight_To_BottomLeft"))) {
                canvas.save();
                // After rotating by +45 the x axis runs down the top-left diagonal. The small
                // negative baseline lifts the text to the band's side by half the padding plus 40
                // percent of the descent.
                canvas.rotate(45, 0, 0);
                canvas.drawText(text,
                        (float) (pixel),
                        -(padding / 2 + paint.descent() * 0.4f),
                        paint);

                canvas.restore();
            } else {
                canvas.save();
                canvas.rotate(-45, 0, 0);
                canvas.drawText(text,
                        (float) (-width * (1 / (Math.sqrt(2))) + pixel),
                        (float) (width / Math.sqrt(2) - (padding / 2 + paint.descent() * 0.4f)),
                        paint);
                canvas.restore();
            }
        }
    }

    /**
     * The empty default keeps onDraw's guard false until setValues supplies text.
     */
    private String text = "";

    public void setValues(int textColor, int backColor, String text, int padding) {
        setDirection();
        this.padding = padding;
        this.backColor = backColor;
        this.textColor = textColor;
        this.text = text;
        // font has just been chosen by setDirection, so the typeface always matches the current
        // direction.
        paint.setTypeface(font);

        // A transparent background leaves only the band and the text visible.
        setBackgroundColor(Color.TRANSPARENT);
        invalidate();
    }

    private boolean isParameterValid(int textColor, int backColor, String text) {
        if (textColor == 0 || backColor == 0 || TextUtils.isEmpty(text)) {
            return false;
        } else {
            return true;
        }
    }

    private void setDirection() {
        // Right-to-left uses the top-left diagonal and FontDescFA; any other direction uses the
        // top-right diagonal and FontDescEN.
        if (Constants.isDirectionRTL()) {
            direction = Constants.TextDirection.TopLeft_To_BottomRight;
            font = Constants.FontDescFA;
        } else {
            direction = Constants.TextDirection.TopRight_To_BottomLeft;
            font = Constants.FontDescEN;
        }
    }
}
