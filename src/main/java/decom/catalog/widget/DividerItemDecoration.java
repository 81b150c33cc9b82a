/*
 * A RecyclerView decoration that spaces items by a divider size in pixels. The size comes from the
 * given dimension resource or, when dimen is 0, from the default divider_recycleView dimension.
 */
package decom.catalog.widget;

import android.content.res.Resources;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import decom.catalog.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final int divider;
    private String side;

    public DividerItemDecoration(Resources resources, String side, int dimen) {
        this.side = side;
        // 0 is never a valid resource id, so it serves as the signal to use the default size.
        if (dimen == 0)
            divider = resources.getDimensionPixelSize(R.dimen.divider_recycleView);
        else
            divider = resources.getDimensionPixelSize(dimen);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        switch (side) {
            case "Bottom":
                outRect.bottom = divider;
            case "Left":
                outRect.left = divider;
                break;
            default:
                break;
        }
        // These two assignments run for every side value, so each item ends with the divider on
        // its bottom and left edges.
        outRect.bottom = divider;
        outRect.left = divider;
    }
}
