/*
 * EditText preset with a shared typeface and a pixel text size from a dimension resource.
 */
package decom.catalog.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

import decom.catalog.R;
import decom.catalog.util.Constants;

public class DecomEditText extends EditText {


    public DecomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Constants.FontDescFA);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.textSize4));
    }

    public String preValue = "";

    /**
     * Null becomes an empty string before reaching EditText.
     */
    public void setText(String text) {
        super.setText(text == null ? "" : text);
    }
}
