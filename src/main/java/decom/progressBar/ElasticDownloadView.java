/*
 * Draws a rounded square and, once out of the idle state, a stroked wire with a cloud above the
 * reached point. All of its geometry scales from one unit, a tenth of the view's shorter side.
 * State, progress and the intro fraction are set by the public methods and read together in
 * onDraw. Each of these methods only stores values and calls invalidate, except startIntro, which
 * animates the intro fraction.
 */
package decom.progressBar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Download progress drawn as a wire. startIntro stretches it out from the middle; while
 * downloading it dips at the reached point, the part before it in the in-progress colour, and a
 * cloud over the point shows the percent. success straightens the wire and puts a tick in the
 * cloud, fail tilts it and puts a cross there. The colours are OptionView's when it is created.
 */
public class ElasticDownloadView extends View {

	/**
	 * While IDLE, onDraw paints only the rounded square, so setProgress has no visible effect
	 * until startIntro, success or fail changes the state.
	 */
	private static final int IDLE = 0, PROGRESS = 1, SUCCESS = 2, FAIL = 3;

	/**
	 * The colours are copied from OptionView's static fields when the view is constructed, so a
	 * later OptionView change does not reach views that already exist.
	 */
	private final int colorSquare = OptionView.backgroundColorSquare;
	private final int colorInProgress = OptionView.colorProgressBarInProgress;
	private final int colorCloud = OptionView.colorCloud;
	private final int colorBar = OptionView.colorProgressBar;
	private final int colorText = OptionView.colorProgressBarText;
	private final int colorSuccess = OptionView.colorSuccess;
	private final int colorFail = OptionView.colorFail;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private final Path path = new Path();
	private int state = IDLE;
	private float progress;
	/**
	 * Starts at 1 (full width); startIntro drives it from 0 back to 1 over 600 ms.
	 */
	private float intro = 1;

	public ElasticDownloadView(Context context) {
		this(context, null);
	}

	public ElasticDownloadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void startIntro() {
		state = PROGRESS;
		ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
		animator.setDuration(600);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				intro = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	/**
	 * Percent; values outside 0..100 count as the nearer end.
	 */
	public void setProgress(float progress) {
		// Clamped, e.g. 150 becomes 100 and -5 becomes 0.
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	public void success() {
		state = SUCCESS;
		// Full progress puts the reached point at the right end, so the remainder segment is not
		// drawn.
		progress = 100;
		invalidate();
	}

	public void fail() {
		state = FAIL;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight();
		// E.g. a 300x200 view gives a unit of 20.
		float unit = Math.min(w, h) / 10;
		rect.set(0, 0, w, h);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(colorSquare);
		canvas.drawRoundRect(rect, unit, unit, paint);
		if (state == IDLE)
			return;

		float left = unit * 2, right = w - unit * 2, y = h * 0.65f;
		float center = w / 2, half = (right - left) / 2 * intro;
		// With that view, the wire runs from 40 to 260, so progress 50 places the point at x =
		// 150.
		float x = left + (right - left) * progress / 100;
		// The sine is 0 at both ends and largest at 50%, so the dip is deepest mid-way and the
		// wire is straight at 0 and 100.
		float dip = state == PROGRESS ? unit * (float) Math.sin(Math.PI * progress / 100) : 0;
		float tilt = state == FAIL ? unit : 0;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(unit / 2);
		// During the intro, only a plain line growing from the centre is drawn. Success or fail
		// draws in full even mid-intro.
		if (state == PROGRESS && intro < 1) {
			paint.setColor(colorBar);
			canvas.drawLine(center - half, y, center + half, y, paint);
			return;
		}
		paint.setColor(state == FAIL ? colorBar : colorInProgress);
		// On fail, the point's height y + tilt*(2p/100 - 1) runs from y - tilt at 0 to y + tilt at
		// 100. Both segments therefore lie on one straight tilted line.
		canvas.drawLine(left, y - tilt, x, y + dip + tilt * (2 * progress / 100 - 1), paint);
		paint.setColor(colorBar);
		if (progress < 100)
			canvas.drawLine(x, y + dip + tilt * (2 * progress / 100 - 1), right, y + tilt, paint);

		// the cloud over the point
		float bottom = y + dip - unit * 1.2f;
		// The cloud is 4 units wide and 2.4 tall; its bottom sits 1.2 units above the point, and
		// the triangle below points down at it.
		rect.set(x - unit * 2, bottom - unit * 2.4f, x + unit * 2, bottom);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(colorCloud);
		canvas.drawRoundRect(rect, unit, unit, paint);
		path.reset();
		path.moveTo(x - unit / 2, bottom);
		path.lineTo(x + unit / 2, bottom);
		path.lineTo(x, bottom + unit / 2);
		path.close();
		canvas.drawPath(path, paint);
		float middle = rect.centerY();
		if (state == PROGRESS) {
			paint.setColor(colorText);
			paint.setTextSize(unit);
			// The percent is truncated, so 99.9 shows "99%".
			canvas.drawText((int) progress + "%", x, middle + unit / 3, paint);
			return;
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(unit / 3);
		path.reset();
		if (state == SUCCESS) {
			paint.setColor(colorSuccess);
			path.moveTo(x - unit * 0.7f, middle);
			path.lineTo(x - unit * 0.2f, middle + unit * 0.5f);
			path.lineTo(x + unit * 0.7f, middle - unit * 0.5f);
		} else {
			paint.setColor(colorFail);
			path.moveTo(x - unit * 0.5f, middle - unit * 0.5f);
			path.lineTo(x + unit * 0.5f, middle + unit * 0.5f);
			path.moveTo(x + unit * 0.5f, middle - unit * 0.5f);
			path.lineTo(x - unit * 0.5f, middle + unit * 0.5f);
		}
		canvas.drawPath(path, paint);
	}
}
