/*
 * A TextView that always reports itself as focused and passes only focus gains to the superclass,
 * so focus-dependent drawing such as a marquee acts as if focused. Its text setters also choose a
 * typeface: a trailing marker in the string picks the EN or FA face from Constants, and
 * setTextSize takes pixels.
 */
package decom.catalog.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import decom.catalog.util.Constants;

public class ScrollingTextView extends TextView {
    public ScrollingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setText(String text) {
        setText(text, Constants.FontType.DESCRIPTION.name());
    }

    public void setText(String text, Typeface fontType) {
        if (TextUtils.isEmpty(text))
            super.setText("");

        this.setTypeface(fontType);
        super.setText(text);
    }

    public void setText(String text, String fontType) {
        if (TextUtils.isEmpty(text))
            super.setText("");
        else if (text.endsWith("#*#*EN")) {
            // The marker is six characters long, so "Hello#*#*EN" becomes "Hello" shown in the EN
            // typeface.
            text = text.substring(0, text.length() - 6);
            super.setText(text);
            this.setTypeface(Constants.getTypeFaceEN(fontType));
        } else {
            // Any other text gets the FA typeface, and a trailing FA marker is removed if present.
            super.setText(text.endsWith("#*#*FA") ? text.substring(0, text.length() - 6) : text);
            this.setTypeface(Constants.getTypeFaceFA(fontType));
        }
    }

    @Override
    public void setTextSize(float size) {
        // Sizes passed here are pixels, not the scaled-pixel unit TextView uses by default.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        if (focused)
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    @Override
    public void onWindowFocusChanged(boolean focused) {
        if (focused)
            super.onWindowFocusChanged(focused);
    }

    @Override
    public boolean isFocused() {
        // Reported true even when the view lacks focus.
        return true;
    }
}
