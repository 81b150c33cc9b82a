package decom.catalog.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Loading indicator: two opposite arcs that turn round the centre of the view while it is started.
 * Each frame asks for the next one, so the spin pauses by itself while the view is hidden or
 * detached, when no frame is drawn.
 */
public class DecomRotateLoading extends View {

    /** Time for one full turn, in milliseconds. */
    private static final int TURN_DURATION = 1000;
    /** Time for the arcs to grow and shrink once, in milliseconds. */
    private static final int SWEEP_DURATION = 1500;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private boolean isStart;
    private long startTime;

    public DecomRotateLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public boolean isStart() {
        return isStart;
    }

    /**
     * Starting a running spin changes nothing.
     */
    public void start() {
        if (isStart)
            return;
        isStart = true;
        startTime = SystemClock.uptimeMillis();
        invalidate();
    }

    public void stop() {
        isStart = false;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        final float inset = paint.getStrokeWidth();
        final float size = Math.min(w, h) - 2 * inset;
        arcRect.set((w - size) / 2, (h - size) / 2, (w + size) / 2, (h + size) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isStart)
            return;
        final long time = SystemClock.uptimeMillis() - startTime;
        final float angle = 360f * (time % TURN_DURATION) / TURN_DURATION;
        // The sweep goes from 10 to 170 degrees and back, so the arcs stretch and shrink as they
        // turn.
        final float phase = (float) (time % SWEEP_DURATION) / SWEEP_DURATION;
        final float sweep = 10 + 160 * (phase < 0.5f ? phase * 2 : (1 - phase) * 2);
        canvas.drawArc(arcRect, angle, sweep, false, paint);
        canvas.drawArc(arcRect, angle + 180, sweep, false, paint);
        postInvalidateOnAnimation();
    }
}
