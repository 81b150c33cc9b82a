/*
 * An ImageView whose only addition is a public Item field, so code holding the view can read the
 * item it shows.
 */
package decom.catalog.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import decom.catalog.model.Item;

public class DecomImageView extends ImageView {

    public Item item;

    public DecomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
