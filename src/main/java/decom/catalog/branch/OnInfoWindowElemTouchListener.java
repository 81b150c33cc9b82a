/*
 * Detects taps on a view shown as a map marker's info window by testing raw touch points against a
 * rectangle placed above the marker's screen position. A press starts on ACTION_DOWN inside that
 * rectangle. ACTION_UP schedules a check 150 ms later, and the subclass's onClickConfirmed runs
 * only if the press is still active then. setMarker must be called before touches arrive, since
 * onTouch reads the marker without a null check.
 */
package decom.catalog.branch;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public abstract class OnInfoWindowElemTouchListener implements View.OnTouchListener {

    private final View view;
    private final Handler handler = new Handler();
    private GoogleMap map;
    private Marker marker;
    private int offsetY;
    private boolean pressed = false;

    public OnInfoWindowElemTouchListener(View view, GoogleMap map, int offsetY) {
        this.view = view;
        this.map = map;
        this.offsetY = offsetY;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        Point markerScreenPosition = map.getProjection().toScreenLocation(marker.getPosition());
        int xOffset = view.getWidth() / 2;
        // For example, a marker at (500, 800) with a 200x100 view and offsetY 0 gives left 400,
        // top 660, right 600 and bottom 740.
        Rect viewRect = new Rect(markerScreenPosition.x - xOffset, markerScreenPosition.y - view.getHeight() - 40 + offsetY,
                markerScreenPosition.x + xOffset, markerScreenPosition.y - 60 + offsetY);

        if (viewRect.contains((int) event.getRawX(), (int) event.getRawY())) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    startPress();
                    break;

                case MotionEvent.ACTION_UP:
                    handler.postDelayed(confirmClickRunnable, 150);
                    break;

                case MotionEvent.ACTION_CANCEL:
                    endPress();
                    break;
                default:
                    break;
            }
        } else {
            endPress();
        }

        // Returns false so the touch still reaches other handlers.
        return false;
    }

    /**
     * Override this. Called when the user clicks the info window.
     */
    protected abstract void onClickConfirmed(View v, Marker marker);

    private void startPress() {
        if (!pressed) {
            pressed = true;
            handler.removeCallbacks(confirmClickRunnable);
            if (marker != null) {
                // Showing the info window again makes the map redraw it, on both press and
                // release.
                marker.showInfoWindow();
            }
        }
    }

    private boolean endPress() {
        boolean result = false;
        if (pressed) {
            pressed = false;
            handler.removeCallbacks(confirmClickRunnable);
            if (marker != null) {
                marker.showInfoWindow();
            }
            result = true;
        }
        return result;
    }

    private final Runnable confirmClickRunnable = new Runnable() {
        public void run() {
            // Fires only if no cancel or outside touch ended the press during the delay.
            if (endPress()) {
                onClickConfirmed(view, marker);
            }
        }
    };
}
