/*
 * Flips each page about its vertical center axis by 180 degrees per unit of position, and hides it
 * once it has turned past edge-on.
 */
package decom.decomslider.Transformers;

import android.support.v4.view.ViewCompat;
import android.view.View;

public class FlipHorizontalTransformer extends BaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        float rotation = 180f * position;
        // Past ±90 degrees (|position| > 0.5) the back face would show, so alpha drops to 0. For
        // example, position 0.6 gives a rotation of 108 and alpha 0.
        ViewCompat.setAlpha(view, (rotation > 90f || rotation < -90f) ? 0 : 1);
        ViewCompat.setPivotY(view, view.getHeight() * .5f);
        ViewCompat.setPivotX(view, view.getWidth() * .5f);
        ViewCompat.setRotationY(view, rotation);
    }
}
