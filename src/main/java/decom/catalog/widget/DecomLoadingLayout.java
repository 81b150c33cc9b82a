/*
 * A loading overlay inflated from loading_layout, holding a rotating indicator and a caption.
 * startLoading and stopLoading keep the indicator's run state and the layout's visibility in step.
 * setSetting recolors the background, indicator and caption from a Setting. The caption is read
 * once, from the loadingText XML attribute, in the constructor.
 */
package decom.catalog.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import decom.catalog.R;
import decom.catalog.model.Setting;
import decom.catalog.util.Constants;

public class DecomLoadingLayout extends LinearLayout {

    private final DecomRotateLoading rotateLoading;
    private final DecomTextView textView;

    public DecomLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.loading_layout, this);
        rotateLoading = (DecomRotateLoading) findViewById(R.id.RotateLoading);
        textView = (DecomTextView) findViewById(R.id.txtView);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LoadingLayout, 0, 0);
        if (ta != null) {
            // When the attribute is absent the text is null and the view shows nothing.
            textView.setText(ta.getString(R.styleable.LoadingLayout_loadingText));
            ta.recycle();
        }
    }

    /**
     * The isStart check keeps a running indicator from being started again when startLoading is
     * called twice in a row.
     */
    public void startLoading() {
        if (!rotateLoading.isStart())
            rotateLoading.start();
        setVisibility(View.VISIBLE);
    }

    public void stopLoading() {
        if (rotateLoading.isStart())
            rotateLoading.stop();
        // INVISIBLE rather than GONE keeps the layout's space reserved in its parent while hidden.
        setVisibility(View.INVISIBLE);
    }

    public void setSetting(Setting setting) {
        setBackgroundColor(Constants.parseColor(getResources(), setting.MainBackgroundColor, true));
        // The indicator and the caption both take BaseTextColor, so they always match each other.
        rotateLoading.setColor(Constants.parseColor(getResources(), setting.BaseTextColor, false));
        textView.setTextColor(Constants.parseColor(getResources(), setting.BaseTextColor, false));
    }
}
