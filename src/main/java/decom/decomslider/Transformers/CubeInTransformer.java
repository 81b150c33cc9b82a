/*
 * Turns each page about a top corner by -90 degrees per unit of position, giving a cube-like turn.
 */
package decom.decomslider.Transformers;

import android.support.v4.view.ViewCompat;
import android.view.View;

public class CubeInTransformer extends BaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        // Positive positions pivot on the left edge and others on the right, so position 0.5 turns
        // the page -45 degrees about its top-left corner.
        ViewCompat.setPivotX(view, position > 0 ? 0 : view.getWidth());
        ViewCompat.setPivotY(view, 0);
        ViewCompat.setRotation(view, -90f * position);
    }

    @Override
    public boolean isPagingEnabled() {
        return true;
    }
}
