/*
 * Pages at negative positions get no translation. Pages at positive positions shift by -width ×
 * position, e.g. -0.5 × width at position 0.5.
 */
package decom.decomslider.Transformers;

import android.support.v4.view.ViewCompat;
import android.view.View;

public class StackTransformer extends BaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        ViewCompat.setTranslationX(view, position < 0 ? 0f : -view.getWidth() * position);
    }
}
