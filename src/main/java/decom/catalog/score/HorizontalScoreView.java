/*
 * Draws a row of up to ten overlapping copies of one icon along the right side, with the count and
 * a label drawn to their left. The icons and the text are tinted in the same color. setValues
 * stores the values, decodes the icon and triggers a redraw. onDraw draws nothing while the color
 * is 0, the icon is missing or the count is 0.
 */
package decom.catalog.score;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import decom.catalog.R;

public class HorizontalScoreView extends View {
    private int count;
    private Bitmap icon;
    private int textColor;
    private String text = "";
    private final Rect iconSrc;
    private final Rect iconDest;
    private Paint paint;

    public HorizontalScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Text size comes from the horizontalTextSize attribute and defaults to 12 pixels.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalScoreView, -1, 0);
        int text_size = a.getDimensionPixelSize(R.styleable.HorizontalScoreView_horizontalTextSize, 12);
        a.recycle();

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setTextSize(text_size);
        paint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/iran_sans.ttf"));

        iconSrc = new Rect();
        iconDest = new Rect();
    }

    public HorizontalScoreView(Context context) {
        this(context, null);
    }

    /**
     * Each further icon is shifted left by 65% of the icon size, so n icons span (n - 1) * 0.65 +
     * 1 icon widths.
     */
    private float iconStep = 0.65f;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Drawing stops 4 pixels short of the right edge.
        final int width = getWidth() - 4;
        final int height = getHeight();

        if (textColor == 0 || icon == null || count == 0)
            return;

        String finalText = count + " " + text;

        float textWidth = paint.measureText(finalText);

        // The text may take at most half the width; the rest is left for the icons.
        if (textWidth > (float) width / 2)
            textWidth = (float) width / 2;

        float imageWidth = width - textWidth;

        int finalCount = count > 10 ? 10 : count;

        int iconSize;
        // Icons are as tall as the view if they all fit, otherwise they shrink to fit. For
        // example, a width of 196, text 60 wide and count 5 give 136 / 3.6, so the icon size is 37
        // instead of a height of 48 (172.8 > 136).
        if (height * ((finalCount - 1) * iconStep + 1) <= imageWidth)
            iconSize = height;
        else
            iconSize = (int) (imageWidth / ((finalCount - 1) * iconStep + 1));

        paint.setColor(textColor);

        int y = (int) ((height - iconSize) / (double) 2);
        if (y < 0)
            y = 0;

        // Icons are drawn from right to left, starting at the right edge.
        int x = width - iconSize;

        for (int i = 0; i < finalCount; i++) {

            iconDest.set(x, y, x + iconSize, y + iconSize);
            canvas.drawBitmap(icon, iconSrc, iconDest, paint);

            // x isn't moved after the last icon, so it stays at that icon's left edge, where the
            // right-aligned text ends.
            if (i != finalCount - 1)
                x -= iconSize * iconStep;
        }

        // Subtracting descent and ascent from the height and halving the result centers the text
        // vertically on its baseline.
        canvas.drawText(finalText, x, (height - paint.descent() - paint.ascent()) / (float) 2, paint);
    }

    /**
     * image is a drawable resource id and is decoded again on each call. The color filter on the
     * shared paint tints both the icon bitmaps and the text.
     */
    public void setValues(int textColor, int backColor, int image, int count, String text) {
        this.textColor = textColor;
        this.count = count;
        this.text = text;

        icon = BitmapFactory.decodeResource(getResources(), image);
        iconSrc.set(0, 0, icon.getWidth() - 1, icon.getHeight() - 1);

        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setColorFilter(new PorterDuffColorFilter(textColor, PorterDuff.Mode.SRC_ATOP));

        setBackgroundColor(backColor);

        invalidate();
    }
}
