/*
 * Enlarges pages about their center as they move away from position 0, fading them out. Pages past
 * -0.9 are also pushed further along x.
 */
package decom.decomslider.Transformers;

import android.support.v4.view.ViewCompat;
import android.view.View;

public class ZoomOutTransformer extends BaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        final float scale = 1 + Math.abs(position);
        ViewCompat.setScaleX(view, scale);
        ViewCompat.setScaleY(view, scale);
        ViewCompat.setPivotX(view, view.getWidth() * 0.5f);
        ViewCompat.setPivotY(view, view.getHeight() * 0.5f);
        // Inside -1..1 alpha is 1 - |position|, so position 0.4 gives scale 1.4 and alpha 0.6.
        // Outside that range alpha is 0.
        ViewCompat.setAlpha(view, position < -1f || position > 1f ? 0f : 1f - (scale - 1f));

        // Below -0.9 the page is also moved by width × position; for example, -0.95 on a 1000 px
        // page moves it -950 px.
        if (position < -0.9) {
            ViewCompat.setTranslationX(view, view.getWidth() * position);
        }
    }
}
