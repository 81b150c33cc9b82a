/*
 * A LinearLayout inflated from map_spinnet_window, whose title text and colour are set through
 * setTitle.
 */
package decom.catalog.branch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import decom.catalog.R;
import decom.catalog.widget.DecomTextView;

public class MapInfoWindow extends LinearLayout {

    private DecomTextView txtViewTitle;

    public MapInfoWindow(Context context) {
        super(context);

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.map_spinnet_window, this);

        txtViewTitle = (DecomTextView) findViewById(R.id.balloon_item_title);
    }

    public void setTitle(String text, int color) {
        txtViewTitle.setText(text);
        txtViewTitle.setTextColor(color);
    }

    /**
     * Returning true takes every touch away from the child views, so the layout itself receives
     * them.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return true;
    }

}
