/*
 * Scales pages about their center by their distance from position 0, and hides pages outside
 * -1..1.
 */
package decom.decomslider.Transformers;

import android.support.v4.view.ViewCompat;
import android.view.View;

public class ZoomInTransformer extends BaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        // Negative positions shrink toward 0 as they near -1. Positive ones use |1 - position|, so
        // both 0.5 and 1.5 give a scale of 0.5.
        float scale = position < 0 ? position + 1f : Math.abs(1f - position);
        ViewCompat.setScaleX(view, scale);
        ViewCompat.setScaleY(view, scale);
        ViewCompat.setPivotX(view, view.getWidth() * .5f);
        ViewCompat.setPivotY(view, view.getHeight() * .5f);
        // Outside -1..1 the page is hidden. Inside that range, alpha is 2 minus the scale, so a
        // page at scale 1 is fully opaque.
        ViewCompat.setAlpha(view, position < -1f || position > 1f ? 0f : 1f - (scale - 1f));
    }
}
