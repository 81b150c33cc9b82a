/*
 * Draws a list of color strings as filled circles in a grid that wraps to the view's width.
 * setValues stores the list and reads the circle radius from a dimension resource. onMeasure and
 * onSizeChanged derive the column count from the width and size the height so every row fits.
 * onDraw places each circle by its row and column, and mirrors the horizontal position when the
 * layout direction is right-to-left. The column count is state shared between the sizing
 * callbacks, which write it, and onDraw, which reads it.
 */
package decom.catalog.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import decom.catalog.R;
import decom.catalog.util.Constants;

import java.util.ArrayList;

public class ColorView extends View {
    private Paint paint;
    /**
     * Gap in pixels between neighbouring circles, and above and below each row.
     */
    private int padding = 3;
    private ArrayList<String> colors;
    private int radius;
    /**
     * Starts at 1 so the modulo and division in onDraw are defined even before any size pass has
     * run.
     */
    private int columnsNumber = 1;

    public ColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The styled attributes are obtained and recycled without any value being read.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GiftCard, -1, 0);
        typedArray.recycle();
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        paint = new Paint();
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(0);
        paint.setDither(true);
        paint.setAntiAlias(true);
    }

    public ColorView(Context context) {
        this(context, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (colors != null && colors.size() != 0) {
            boolean RTL = Constants.isDirectionRTL();
            for (int i = 0; i < colors.size(); i++) {
                // Index to grid cell: with 4 columns, index 5 gives column 5 % 4 = 1 and row 5 / 4
                // = 1.
                int col = i % columnsNumber;
                int row = i / columnsNumber;
                int cx, cy;
                int scrWidth = getWidth();
                if (!RTL)
                    cx = radius + (padding + 2 * radius) * col;
                else cx = scrWidth - ((padding + 2 * radius) * col + radius + padding);
                // Worked example: radius 10, padding 3, row 2 gives cy = 10 + 40 + 9 = 59.
                cy = radius + (2 * radius * row) + padding * (row + 1);
                // Color.parseColor throws IllegalArgumentException for a string it does not
                // recognise, so every entry must be a valid color string such as "#RRGGBB".
                paint.setColor(Color.parseColor(colors.get(i)));
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(cx, cy, radius, paint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = MeasureSpec.getSize(widthMeasureSpec);
        if(colors != null) {
            // Example: width 100, radius 10 and padding 3 give 100 / 23 = 4 columns; a width
            // smaller than one cell falls back to 1 column.
            columnsNumber = (w / (2 * radius + padding));
            if (columnsNumber == 0) columnsNumber = 1;
            // Example: 9 colors in 4 columns gives ceil(2.25) = 3 rows, and a height of 2*10*3 +
            // 3*4 = 72.
            int rows = (int) Math.ceil((double) colors.size() / columnsNumber);
            int h = 2 * radius * rows + padding * (rows + 1);
            setMeasuredDimension(w, h);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.e("w :" + w, "h :" + h);
        columnsNumber = (w / (2 * radius + padding));
        if(columnsNumber == 0) columnsNumber = 1;
        // Before setValues there are no colors to size the view for.
        if (colors == null) return;
        int rows = (int) Math.ceil((double) colors.size() / columnsNumber);
        // Writes the height into the layout params and requests a new layout, so the parent gives
        // the view room for all rows.
        getLayoutParams().height = 2 * radius * rows + padding * (rows + 1);
        requestLayout();
    }

    public void setValues(Context context, int textColor, int backColor, ArrayList<String> colors) {
        this.colors = colors;
        setBackgroundColor(backColor);
        // The radius stays 0 until this runs, so the sizing done before setValues uses cells only
        // padding wide.
        radius = context.getResources().getDimensionPixelSize(R.dimen.radios_color_cyrcle);
        // invalidate only redraws; the height changes on the next measure or size change.
        invalidate();
    }
}
