/*
 * Draws an image view with rounded corners, a gradient band across its lower part whose top edge
 * is a curve, and a rounded border. The constructor reads the corner radius, border color and
 * background color from attributes. setColors supplies the three gradient colors and rebuilds the
 * gradient through onSizeChanged, which also sizes the border rectangle. onDraw paints the image,
 * then the curved band, then the border. Images set as bitmaps or drawables are wrapped in
 * DecomDrawable with the same border rectangle and corner radius.
 */
package decom.catalog.promotion;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import decom.catalog.R;
import decom.catalog.util.Constants;

public class GiftCard extends ImageView {
    private RectF rectBoarder;
    private Path path;
    public int color1, color2, color3,cornerRadius ,shadowColor ,backGroundColor ;

    private Paint paintCurve ,paintBoarder;

    public GiftCard(Context context) {
        this(context, null);
    }

    public GiftCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.GiftCard, -1, 0);
        // The corner radius defaults to 10 px; the shadow color is the border's. color1 to color3
        // come only from setColors.
        cornerRadius = a.getDimensionPixelSize(R.styleable.GiftCard_giftCorner, 10);
        shadowColor = a.getColor(R.styleable.GiftCard_giftShadow, Color.parseColor("#88888888"));
        backGroundColor = a.getColor(R.styleable.GiftCard_giftBack, Color.parseColor("#f0f0f0"));

        a.recycle();
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        paintCurve = new Paint();
        paintCurve.setStyle(Paint.Style.FILL);
        paintCurve.setAntiAlias(true);
        paintCurve.setStrokeCap(Paint.Cap.ROUND);
        paintCurve.setDither(true);
        paintCurve.setColor(backGroundColor);
        paintBoarder = new Paint();
        paintBoarder.setStyle(Paint.Style.STROKE);
        paintBoarder.setAntiAlias(true);
        paintBoarder.setDither(true);
        paintBoarder.setStrokeCap(Paint.Cap.ROUND);
        path = new Path();
        rectBoarder = new RectF();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // super.onDraw has already drawn the image; when the view has no size there is nothing to
        // shape, so the overlay is skipped.
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0)
            return;

        path.reset();
        // A null direction is treated as right-to-left. In that case the curve starts at 35% of
        // the height on the left edge and ends at 65% on the right; other directions mirror it.
        // Example: h 200 gives y 70 on the left and 130 on the right for RTL, and 130 and 70
        // otherwise.
        if (Constants.CurrentLanguage.Direction == null ||
                TextUtils.equals(Constants.CurrentLanguage.Direction, Constants.LanguageDirection.RTL.name())) {
            path.moveTo(0, h-cornerRadius);
            path.lineTo(0, h *.35f);
            path.cubicTo(w * 0.55f, h * .40f, w * .45f, h * .60f, w, h * .65f);
        }else{
            path.moveTo(0, h-cornerRadius);
            path.lineTo(0, h *.65f);
            path.cubicTo(w * 0.45f, h * .60f, w * .55f, h * .40f, w, h * .35f);
        }
        // The path then runs down the right edge to cornerRadius above the bottom, around the
        // bottom-right corner, along the bottom and around the bottom-left corner back to its
        // start.
        path.lineTo(w , h-cornerRadius);
        path.cubicTo(w , h-cornerRadius , w, h, w - cornerRadius , h);
        path.lineTo(cornerRadius , h);
        path.cubicTo(0, h , 0, h -cornerRadius, 0, h-cornerRadius);

        canvas.drawPath(path, paintCurve);
        // The border is stroked last, over the image and the band, along the rectangle that
        // onSizeChanged set.
        canvas.drawRoundRect(rectBoarder , cornerRadius ,cornerRadius , paintBoarder);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The colors are read only here. The gradient runs from 35% of the height to the bottom,
        // with color2 at 70%. setColors calls this again on a view that is already laid out.
        int[] color = {color1, color2, color3};
        float[] position = {0, .7f, 1};
        LinearGradient linearGradient = new LinearGradient(0, h * .35f, 0, h, color, position, Shader.TileMode.CLAMP);
        paintCurve.clearShadowLayer();
        paintCurve.setShader(linearGradient);

        rectBoarder.set(0,0,w,h);
    }

    public void setColors(String color1, String color2, String color3) {
        setBackgroundColor(backGroundColor);
        paintCurve.setColor(backGroundColor);
        // The border color is set only here, so a card whose setColors is never called strokes its
        // border with the Paint's default color.
        paintBoarder.setColor(shadowColor);
        this.color1 = Constants.parseColor(getResources(), color1, true);
        this.color2 = Constants.parseColor(getResources(), color2, true);
        this.color3 = Constants.parseColor(getResources(), color3, true);
        // Before layout, the stored colors wait for the system's first onSizeChanged.
        if (getWidth() != 0 && getHeight() != 0)
            onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        invalidate();
    }
    @Override
    public void setImageBitmap(Bitmap bm) {
        // Bitmaps bypass fromDrawable; the shared rectBoarder instance, which onSizeChanged keeps
        // matched to the view size, is handed to the wrapper.
        super.setImageDrawable(new DecomDrawable(bm, rectBoarder, cornerRadius));
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(fromDrawable(drawable));
    }

    /**
     * Recurses into LayerDrawable layers, replacing each in place; a layer without an id gets its
     * index as id for that. Already wrapped drawables pass through unchanged.
     */
    private Drawable fromDrawable(Drawable drawable) {
        if (drawable != null) {
            if (!(drawable instanceof DecomDrawable)) {
                if (drawable instanceof LayerDrawable) {
                    LayerDrawable ld = (LayerDrawable) drawable;
                    int num = ld.getNumberOfLayers();
                    for (int i = 0; i < num; i++) {
                        Drawable layer = ld.getDrawable(i);
                        if (ld.getId(i) == View.NO_ID)
                            ld.setId(i, i);
                        ld.setDrawableByLayerId(ld.getId(i), fromDrawable(layer));
                    }

                } else {
                    Bitmap bm = drawableToBitmap(drawable);
                    // If no bitmap can be made, the drawable stays unwrapped.
                    if (bm != null)
                        drawable = new DecomDrawable(bm, rectBoarder, cornerRadius);
                }
            }
        }
        return drawable;
    }

    /**
     * A BitmapDrawable yields its own bitmap. Any other drawable is drawn onto a new bitmap the
     * size of the view; before layout that size is 0, createBitmap throws
     * IllegalArgumentException, and null is returned.
     */
    public Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bmp = null;

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;

            bmp = bitmapDrawable.getBitmap();

        } else {

            try {
                bmp = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bmp);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
            } catch (IllegalArgumentException e) {
                bmp = null;
            }

        }

        return bmp;
    }
}
