/*
 * Shrinks pages within one position of 0 down to MIN_SCALE and fades them toward MIN_ALPHA. It
 * shifts them sideways by a margin derived from the freed space. Pages outside -1..1 are not
 * touched, so they keep whatever values they last had.
 */
package decom.decomslider.Transformers;

import android.support.v4.view.ViewCompat;
import android.view.View;

public class ZoomOutSlideTransformer extends BaseTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    protected void onTransform(View view, float position) {

        if (position >= -1 && position <= 1) {
            final float height = view.getHeight();
            final float width = view.getWidth();
            // Scale is 1 - |position|, floored at 0.85, so position 0.1 gives 0.9 and any
            // |position| of 0.15 or more gives 0.85.
            final float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
            // Each margin is half the space freed by scaling. For example, a 1000×800 view at
            // scale 0.85 gives horzMargin 75 and vertMargin 60.
            final float vertMargin = height * (1 - scaleFactor) / 2;
            final float horzMargin = width * (1 - scaleFactor) / 2;

            ViewCompat.setPivotY(view, 0.5f * height);
            // Negative positions shift by +(horzMargin - vertMargin/2) and others by the same
            // amount negated; the example above gives 45 px.
            if (position < 0) {
                ViewCompat.setTranslationX(view, horzMargin - vertMargin / 2);
            } else {
                ViewCompat.setTranslationX(view, -horzMargin + vertMargin / 2);
            }

            ViewCompat.setScaleX(view, scaleFactor);
            ViewCompat.setScaleY(view, scaleFactor);

            // Maps scale 0.85..1 linearly onto alpha 0.5..1, so scale 0.85 gives 0.5 and scale 1
            // gives 1.
            ViewCompat.setAlpha(view, MIN_ALPHA + (scaleFactor - MIN_SCALE) /
                    (1 - MIN_SCALE) * (1 - MIN_ALPHA));
        }
    }
}
