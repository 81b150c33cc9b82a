package decom.decomslider.Transformers;

import android.support.v4.view.ViewCompat;
import android.view.View;

import decom.decomslider.Tricks.ViewPagerEx;

/**
 * Puts a page back to its plain state before onTransform moves it. Unless paging is enabled the
 * pager's own slide is cancelled, so every page stands over the current one and only onTransform
 * places it. Pages a whole page or more away are hidden.
 */
public abstract class BaseTransformer implements ViewPagerEx.PageTransformer {

    protected abstract void onTransform(View view, float position);

    @Override
    public void transformPage(View view, float position) {
        ViewCompat.setRotation(view, 0);
        ViewCompat.setRotationX(view, 0);
        ViewCompat.setRotationY(view, 0);
        ViewCompat.setScaleX(view, 1);
        ViewCompat.setScaleY(view, 1);
        ViewCompat.setPivotX(view, 0);
        ViewCompat.setPivotY(view, 0);
        ViewCompat.setTranslationY(view, 0);
        ViewCompat.setTranslationX(view, isPagingEnabled() ? 0 : -view.getWidth() * position);
        ViewCompat.setAlpha(view, position <= -1 || position >= 1 ? 0 : 1);
        onTransform(view, position);
    }

    /**
     * True keeps the pager's slide under the transformation.
     */
    protected boolean isPagingEnabled() {
        return false;
    }
}
