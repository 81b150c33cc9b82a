/*
 * Squeezes each page's width toward one edge in proportion to how far its position is from 0.
 */
package decom.decomslider.Transformers;

import android.support.v4.view.ViewCompat;
import android.view.View;

public class AccordionTransformer extends BaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        ViewCompat.setPivotX(view, position < 0 ? 0 : view.getWidth());
        // Width scale is 1 - |position|, so position -0.25 or 0.25 gives 0.75. The pivot is the
        // left edge for negative positions and the right edge otherwise.
        ViewCompat.setScaleX(view, position < 0 ? 1f + position : 1f - position);
    }
}
