/*
 * Tilts each page about its top-center point by ROT_MOD degrees per unit of position, so pages
 * swing like a pendulum hung from the top edge.
 */
package decom.decomslider.Transformers;

import android.support.v4.view.ViewCompat;
import android.view.View;

public class RotateUpTransformer extends BaseTransformer {

    private static final float ROT_MOD = -15f;

    @Override
    protected void onTransform(View view, float position) {
        final float width = view.getWidth();
        // Degrees scale linearly, so position 1 gives -15 and position -0.5 gives 7.5.
        final float rotation = ROT_MOD * position;

        ViewCompat.setPivotX(view, width * 0.5f);
        ViewCompat.setPivotY(view, 0f);
        // Clears any horizontal translation left on the view, so only the rotation moves it.
        ViewCompat.setTranslationX(view, 0f);
        ViewCompat.setRotation(view, rotation);
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }
}
