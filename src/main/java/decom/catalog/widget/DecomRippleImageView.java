/*
 * An image with a ripple effect. It inflates a layout holding one ImageView inside the
 * RippleDecoratorView base and forwards the image, bitmap and color-filter calls to that inner
 * view. Touches that reach the inner image are passed to this view's own onTouchEvent, and
 * onInterceptTouchEvent claims every gesture, so the base class sees all touch input. The item
 * field lets callers attach the catalog Item the image stands for.
 */
package decom.catalog.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import decom.catalog.R;
import decom.catalog.model.Item;

public class DecomRippleImageView extends RippleDecoratorView {

    private final ImageView imageView;
    public Item item;

    public DecomRippleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.decom_imageview_layout, this);
        imageView = (ImageView) findViewById(R.id.imageView);
        // A missing drawable gives resource id 0.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DecomRippleImageView, 0, 0);
        // The recycle call sits in finally so the TypedArray is returned even if setImageResource
        // throws.
        if (ta != null)
            try {
                imageView.setImageResource(ta.getResourceId(R.styleable.DecomRippleImageView_rippleImageSrc, 0));
            } finally {
                ta.recycle();
            }
        // The listener returns whatever this view's onTouchEvent returns, so the ripple base
        // decides whether a touch on the inner image is consumed.
        imageView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onTouchEvent(event);
            }
        });
    }

    public void setImageResource(int resId) {
        imageView.setImageResource(resId);
    }

    public void setImageBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    public void setColorFilter(int color, PorterDuff.Mode mode) {
        imageView.setColorFilter(color, mode);
    }

    public ImageView getImageView() {
        return imageView;
    }

    /**
     * Returning true intercepts every event before any child sees it, which routes all touches to
     * this view's onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }
}
