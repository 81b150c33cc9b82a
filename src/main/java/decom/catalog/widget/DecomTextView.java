/*
 * A TextView whose plain-string setText picks the typeface from an optional six-character marker
 * at the end of the text. Text ending in the EN marker gets Constants.getTypeFaceEN, anything else
 * gets getTypeFaceFA, and either marker is removed before display. The Spanned overloads skip the
 * marker check. The constructor starts from Constants.FontDescFA, and setText(String) uses the
 * DESCRIPTION font type.
 */
package decom.catalog.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import decom.catalog.util.Constants;

/**
 * TextView that picks its font from a language suffix on the text
 */
public class DecomTextView extends TextView {

    public DecomTextView(Context context) {
        this(context, null);
    }

    public DecomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Constants.FontDescFA);
    }

    public void setText(String text) {
        setText(text, Constants.FontType.DESCRIPTION.name());
    }

    public void setText(Spanned text, Typeface typeFaceFA) {
        super.setText(text);
        setTypeface(typeFaceFA);
    }

    public void setText(Spanned text, String fontType) {
        super.setText(text);
        setTypeface(Constants.getTypeFaceFA(fontType));
    }

    public void setText(String text, String fontType) {

        // Null or empty text clears the view and leaves the current typeface unchanged.
        if (TextUtils.isEmpty(text)) {
            super.setText("");
            return;
        }

        //Check this Text for change font
        if (text.endsWith("#*#*EN")) {
            setTypeface(Constants.getTypeFaceEN(fontType));
            // The marker is six characters long, so "Title#*#*EN" becomes "Title" shown in the EN
            // face. Text without a marker keeps all its characters and uses the FA face.
            text = text.substring(0, text.length() - 6);
        } else {
            setTypeface(Constants.getTypeFaceFA(fontType));
            if (text.endsWith("#*#*FA"))
                text = text.substring(0, text.length() - 6);
        }
        super.setText(text);
    }

    @Override
    public void setTextSize(float size) {
        // Sizes passed here are raw pixels rather than the scaled sp of TextView's default, so
        // callers pass values such as getDimensionPixelSize results.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
    }

    public void setBackColor(int color) {
        super.setBackgroundColor(color);
    }
}
