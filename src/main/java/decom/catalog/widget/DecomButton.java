/*
 * Button preset with a shared typeface and a pixel text size from a dimension resource. Clearing
 * the transformation method shows the text exactly as set.
 */
package decom.catalog.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

import decom.catalog.R;
import decom.catalog.util.Constants;

public class DecomButton extends Button {
    public DecomButton(Context context) {
        this(context, null);
    }

    public DecomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Constants.FontDescFA);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.textSize3));
        setTransformationMethod(null);
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
    }

    public void setBackColor(int color) {
        super.setBackgroundColor(color);
    }

    /**
     * Treats size as pixels rather than scaled sp, which matches the size the constructor sets.
     */
    @Override
    public void setTextSize(float size) {
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
