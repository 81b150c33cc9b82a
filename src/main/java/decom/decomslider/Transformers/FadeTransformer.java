/*
 * Fades pages by their distance from position 0: fully opaque at 0, falling linearly to
 * transparent at ±1, with a fixed 0.6 alpha outside that range.
 */
package decom.decomslider.Transformers;

import android.support.v4.view.ViewCompat;
import android.view.View;

public class FadeTransformer extends BaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        if (position < -1 || position > 1) {
            ViewCompat.setAlpha(view,0.6f);
        } else if (position <= 0 || position <= 1) {
            // Within -1..1 alpha is 1 - |position|, so position -0.3 gives 0.7 and 0.4 gives 0.6.
            ViewCompat.setAlpha(view,position <= 0 ? 1 + position : 1 - position);
        } else if (position == 0) {
            ViewCompat.setAlpha(view,1f);
        }
    }
}
