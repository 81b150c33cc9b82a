/*
 * A score badge drawn as a rounded card with a half-circle tab centered on its top edge, plus an
 * offset shadow and a gradient sheen. Sizes come from XML attributes in the constructor.
 * onSizeChanged turns them and the view size into the rectangles, the sheen path and its gradient,
 * and onDraw paints these back to front. onMeasure sizes the icon child and spaces the children
 * vertically below the tab. setValues swaps colors and texts and invalidates, so the next draw
 * uses them.
 */
package decom.catalog.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import decom.catalog.R;

public class ScoreView extends LinearLayout {

    private final int imageSize;
    private final int child_margin;
    private final ImageView imageView;
    private final int circleRadius;
    private final int cornerRadius;
    private final DecomTextView textViewCount;
    private final DecomTextView textViewName;
    public int boarderSize = 3;
    public int backgroundColor = Color.WHITE;
    public int innerColor = Color.YELLOW;
    /**
     * The inner circles use half of circleRadius, so with the default 20 px radius they are 10 px.
     */
    private final float innerCircleFactor = 0.5F;
    private Path path;
    private RectF rect, rectArc, rectShadow, rectArcShadow;
    /**
     * These are the three sheen colors, matched to the stop positions 0, 0.06 and 1 in
     * onSizeChanged.
     */
    private final int[] colors;
    private Paint paintRect, paintShadow;


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        LayoutParams params;
        // The code expects the inflated layout's first child to be a ViewGroup holding the icon
        // and the texts.
        final ViewGroup containerLayout = (ViewGroup) getChildAt(0);

        // The new values are written after super.onMeasure has already measured the children, so
        // they take effect from the following layout pass.
        for (int i = 0; i < containerLayout.getChildCount(); i++) {
            View child = containerLayout.getChildAt(i);
            params = (LayoutParams) child.getLayoutParams();
            if (child instanceof ImageView) {
                params.height = params.width = imageSize;
                // The icon is pushed below the top tab. With the default 10 px gap and 20 px
                // radius, its top margin is 10 + 30 = 40 px.
                params.topMargin = (int) (child_margin + circleRadius * 1.5f);//3/2
            } else
                params.topMargin = child_margin;
        }
    }

    /**
     * On Draw Views inside
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int width = getWidth();
        final int height = getHeight();
        // Painting is skipped until the view has a nonzero size, because the shapes are built in
        // onSizeChanged.
        if (width != 0 && height != 0)
            drawBackground(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The card rectangle stops boarderSize short of the right edge, and its shadow sits
        // boarderSize to the right and up. For w 200, h 100, border 3 and radius 20, rect is 0,23
        // to 197,100 and rectShadow is 3,20 to 200,97.
        rect.set(0, circleRadius + boarderSize, w - boarderSize, h);
        rectShadow.set(boarderSize, circleRadius, w, h - boarderSize);
        // Each arc box bounds a circle of circleRadius centered on its rectangle's midline. In the
        // same example rectArc spans x 78.5 to 118.5 and y 3 to 43, and rectArcShadow spans x 81.5
        // to 121.5 and y 0 to 40.
        rectArc.set((float) ((w - boarderSize) / 2.0 - circleRadius), boarderSize, (float) ((w - boarderSize) / 2.0 + circleRadius), circleRadius * 2 + boarderSize);
        rectArcShadow.set((float) ((w + boarderSize) / 2.0 - circleRadius), 0, (float) ((w + boarderSize) / 2.0 + circleRadius), circleRadius * 2);

        path.reset();
        // The sheen outline follows the card's rounded top corners, then cuts from the top right
        // corner down to the left edge at 80 percent of the height. In the example this closes a
        // triangle from 0,33 through 10,23 and 187,23 to 197,33 and back to 0,80.
        path.moveTo(0, boarderSize + circleRadius + cornerRadius);
        path.quadTo(0, circleRadius + boarderSize, cornerRadius, circleRadius + boarderSize);
        path.lineTo(w - boarderSize - cornerRadius, circleRadius + boarderSize);
        path.quadTo(w - boarderSize, (float) (boarderSize / 2.0 + circleRadius), w - boarderSize, circleRadius + boarderSize + cornerRadius);
        path.lineTo(0, h * 0.8f);
        path.close();

        // The gradient runs vertically over the same span as the path, y 23 to 80 in the example,
        // with its stops at 0, 6 and 100 percent.
        LinearGradient gradient = new LinearGradient(0, circleRadius + boarderSize, 0, h * 0.8f, colors, new float[]{0, 0.06f, 1f}, Shader.TileMode.CLAMP);
        paintShadow.clearShadowLayer();
        paintShadow.setShader(gradient);
    }


    /**
     * Order matters here: shadows are drawn first, the inner-color shapes over them, then the
     * background circle, and the sheen last on top.
     */
    private void drawBackground(Canvas canvas) {

        setBackgroundColor(backgroundColor);
        int width = getWidth();

        //Draw Rectangle Shadow
        paintRect.setColor(Color.parseColor("#44444444"));
        canvas.drawRoundRect(rectShadow, cornerRadius, cornerRadius, paintRect);
        //Draw Arc Shadow
        canvas.drawArc(rectArcShadow, 0, -180, true, paintRect);

        //Draw Rectangle Inner Color
        paintRect.setColor(innerColor);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paintRect);
        //Draw Arc Inner Color
        canvas.drawArc(rectArc, 0, -180, true, paintRect);
        //Draw Circle Inner Color
        canvas.drawCircle((float) ((width - boarderSize) / 2.0), boarderSize + circleRadius, circleRadius * innerCircleFactor, paintRect);
        //Draw Circle Background Color
        paintRect.setColor(backgroundColor);
        // This circle is shifted by the border to the right and up, onto rectArcShadow's center,
        // and is painted in the background color over the inner circle.
        canvas.drawCircle((float) ((width + boarderSize) / 2.0), circleRadius, circleRadius * innerCircleFactor, paintRect);

        canvas.drawPath(path, paintShadow);
    }

    public void setValues(int textColor, int backColor, int innerColor, String count, String name) {
        backgroundColor = backColor;
        this.innerColor = innerColor;
        textViewCount.setTextColor(textColor);
        textViewName.setTextColor(textColor);
        imageView.setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);
        textViewCount.setText(count);
        textViewName.setText(name);
        // The redraw lets onDraw pick up the new colors.
        invalidate();
    }

    public ScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflate the xml layout for this component
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.score_view, this);

        imageView = (ImageView) view.findViewById(R.id.imageView_top);
        textViewCount = (DecomTextView) view.findViewById(R.id.textCount_top);
        textViewName = (DecomTextView) view.findViewById(R.id.textName_top);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ScoreView, 0, 0);

        // The literals are fallback pixel sizes when an attribute is absent.
        imageSize = ta.getDimensionPixelSize(R.styleable.ScoreView_scoreIconSize, 40);
        // This overwrites the field default of 3 that the geometry in onSizeChanged uses.
        boarderSize = ta.getDimensionPixelSize(R.styleable.ScoreView_scoreBorderSize, 3);
        child_margin = ta.getDimensionPixelSize(R.styleable.ScoreView_scoreGap, 10);
        circleRadius = ta.getDimensionPixelSize(R.styleable.ScoreView_scoreRadiusCircle, 20);
        cornerRadius = ta.getDimensionPixelSize(R.styleable.ScoreView_scoreRadiusCorner, 10);
        backgroundColor = ta.getColor(R.styleable.ScoreView_scoreBackColor, Color.WHITE);

        final int textSize = ta.getDimensionPixelSize(R.styleable.ScoreView_scoreCaptionSize, 20);
        final int textSizeCount = ta.getDimensionPixelSize(R.styleable.ScoreView_scoreCountSize, 23);
        // DecomTextView treats these values as pixel sizes, which matches getDimensionPixelSize.
        textViewCount.setTextSize(textSizeCount);
        textViewCount.setTypeface(textViewCount.getTypeface(), Typeface.BOLD);
        textViewName.setTextSize(textSize);

        setPadding(0, 0, 0, 0);
        ta.recycle();

        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        this.setGravity(Gravity.CENTER);
        // A ViewGroup skips onDraw unless told otherwise, and the shapes are drawn there.
        this.setWillNotDraw(false);

        path = new Path();
        rect = new RectF();
        rectArc = new RectF();
        rectShadow = new RectF();
        rectArcShadow = new RectF();

        paintRect = new Paint();
        paintRect.setStyle(Paint.Style.FILL);
        paintRect.setAntiAlias(true);
        paintRect.setDither(true);
        paintRect.setStrokeCap(Paint.Cap.ROUND);

        paintShadow = new Paint();
        paintShadow.setStyle(Paint.Style.FILL);
        paintShadow.setAntiAlias(true);
        paintShadow.setDither(true);
        paintShadow.setStrokeCap(Paint.Cap.ROUND);

        colors = new int[]{Color.parseColor("#01444444"), Color.parseColor("#18333333"), Color.parseColor("#18323232")};
    }

    public ScoreView(Context context) {
        this(context, null);
    }
}
