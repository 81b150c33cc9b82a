package decom.catalog.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Full-screen image viewer: the image is fitted and centred, then pinching zooms it, dragging pans
 * it and a double tap zooms in at the tapped point or back out to the fit. Every new image and
 * every size change fits again. An empty view, or a null bitmap, ignores the gestures.
 */
public class DecomTouchImageView extends ImageView {

    private static final float MAX_ZOOM = 4f;
    private static final float DOUBLE_TAP_ZOOM = 2.5f;

    private final Matrix matrix = new Matrix();
    private final RectF bounds = new RectF();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    /** Scale of the fitted image; zoom is measured against it. */
    private float fitScale = 1f;

    public DecomTouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (hasImage()) {
                    matrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (getZoom() > 1.01f)
                    fitImage();
                else
                    zoomBy(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
                return true;
            }
        });
    }

    /**
     * setImageBitmap ends here too.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The ImageView constructor can set an image before this class's fields exist.
        if (matrix != null)
            fitImage();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    private boolean hasImage() {
        final Drawable drawable = getDrawable();
        return drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && getWidth() > 0 && getHeight() > 0;
    }

    private float getZoom() {
        final float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X] / fitScale;
    }

    /**
     * Shows the whole image as large as the view allows, centred.
     */
    private void fitImage() {
        matrix.reset();
        if (hasImage()) {
            final Drawable drawable = getDrawable();
            fitScale = Math.min((float) getWidth() / drawable.getIntrinsicWidth(),
                    (float) getHeight() / drawable.getIntrinsicHeight());
            matrix.setScale(fitScale, fitScale);
        }
        applyMatrix();
    }

    /**
     * Zooms round the focus point, keeping the zoom between the fit and MAX_ZOOM times it.
     */
    private void zoomBy(float factor, float focusX, float focusY) {
        if (!hasImage())
            return;
        final float zoom = getZoom();
        factor = Math.max(1f / zoom, Math.min(factor, MAX_ZOOM / zoom));
        matrix.postScale(factor, factor, focusX, focusY);
        applyMatrix();
    }

    /**
     * Centres the image on each axis where it is smaller than the view, and elsewhere moves it so
     * that no gap opens at an edge, then shows it.
     */
    private void applyMatrix() {
        if (hasImage()) {
            final Drawable drawable = getDrawable();
            bounds.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            matrix.mapRect(bounds);
            matrix.postTranslate(offset(bounds.left, bounds.right, getWidth()),
                    offset(bounds.top, bounds.bottom, getHeight()));
        }
        setImageMatrix(matrix);
    }

    private static float offset(float start, float end, float size) {
        if (end - start <= size)
            return (size - end - start) / 2;
        if (start > 0)
            return -start;
        if (end < size)
            return size - end;
        return 0;
    }
}
