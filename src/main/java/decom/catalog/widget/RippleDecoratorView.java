package decom.catalog.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Frame that draws a ripple over its children where it is touched. It only watches the touches on
 * their way down, so a child that handles touches keeps them; touches that reach this view itself
 * fire its click listener through the usual View handling. It also carries the row object it is
 * bound to.
 */
public class RippleDecoratorView extends FrameLayout {

    private static final int RIPPLE_DURATION = 400;

    private final Paint ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint highlightPaint = new Paint();
    private int rippleColor = 0x40000000;
    private float rippleX, rippleY, rippleRadius;
    private int rippleAlpha;
    private boolean highlighted;
    private ValueAnimator animator;
    private Object object;

    public RippleDecoratorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The ripple is drawn over the children in draw(), which a ViewGroup skips by default.
        setWillNotDraw(false);
        highlightPaint.setColor(Color.TRANSPARENT);
    }

    public void setRippleColor(int color) {
        rippleColor = color;
    }

    /**
     * Colour laid over the whole view while a finger is down on it.
     */
    public void setHighlightColor(int color) {
        highlightPaint.setColor(color);
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                rippleX = event.getX();
                rippleY = event.getY();
                highlighted = true;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                highlighted = false;
                // A finger lifted outside the view is no tap, so it gets no ripple.
                if (event.getX() >= 0 && event.getX() < getWidth() && event.getY() >= 0 && event.getY() < getHeight())
                    startRipple();
                else
                    invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                highlighted = false;
                invalidate();
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    private void startRipple() {
        if (animator != null)
            animator.cancel();
        // The circle grows from the touch point until it covers the farthest corner.
        final float maxRadius = (float) Math.hypot(Math.max(rippleX, getWidth() - rippleX),
                Math.max(rippleY, getHeight() - rippleY));
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(RIPPLE_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float fraction = (float) animation.getAnimatedValue();
                rippleRadius = maxRadius * fraction;
                // The ripple starts at half the colour's alpha, so what lies under it stays
                // readable, and fades out as it grows.
                rippleAlpha = (int) (Color.alpha(rippleColor) * (1f - fraction) / 2);
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (highlighted)
            canvas.drawRect(0, 0, getWidth(), getHeight(), highlightPaint);
        if (rippleAlpha > 0) {
            ripplePaint.setColor(rippleColor);
            ripplePaint.setAlpha(rippleAlpha);
            canvas.drawCircle(rippleX, rippleY, rippleRadius, ripplePaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null)
            animator.cancel();
        rippleAlpha = 0;
        super.onDetachedFromWindow();
    }
}
