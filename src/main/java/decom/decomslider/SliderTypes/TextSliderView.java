/*
 * Builds a slide view on the first getView call and hands back that same view on every later call.
 * The view is a FrameLayout with a centre-cropped image filling it and, when a description is set
 * and not hidden, a text strip pinned to the bottom. A marker suffix on the description picks the
 * typeface and is stripped before the text is shown.
 */
package decom.decomslider.SliderTypes;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

/**
 * One slide: an image filling the page and, unless hidden, its description along the bottom.
 * A description ending in "#*#*EN" is shown without the marker in the EN typeface, any other
 * (with a "#*#*FA" marker dropped) in the FA typeface. The image may be given before or after
 * the view is made.
 */
public class TextSliderView {

    private final Context context;
    private final Typeface faFont;
    private final Typeface enFont;
    private final float textSize;
    private final int textColor;
    private final int backColor;
    /**
     * Read only by the first getView call, so a change made after the view is built never reaches
     * it.
     */
    private String description;
    private boolean descriptionHide;
    private File image;
    private FrameLayout view;
    private ImageView imageView;

    public TextSliderView(Context context, Typeface faFont, Typeface enFont, float textSize, int textColor, int backColor) {
        this.context = context;
        this.faFont = faFont;
        this.enFont = enFont;
        this.textSize = textSize;
        this.textColor = textColor;
        this.backColor = backColor;
    }

    public void description(String description) {
        this.description = description;
    }

    public void isDescriptionHide(boolean descriptionHide) {
        this.descriptionHide = descriptionHide;
    }

    /**
     * Before getView runs, the file is only kept and is shown once the view is built; after that,
     * the image view exists and is updated at once.
     */
    public void image(File image) {
        this.image = image;
        if (imageView != null)
            showImage();
    }

    public View getView() {
        if (view != null)
            return view;
        view = new FrameLayout(context);
        view.setBackgroundColor(backColor);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        showImage();
        // The emptiness check runs before the marker is stripped, so a description that is only
        // "#*#*EN" still adds a strip, with empty text.
        if (!descriptionHide && !TextUtils.isEmpty(description)) {
            TextView textView = new TextView(context);
            String text = description;
            textView.setTypeface(text.endsWith("#*#*EN") ? enFont : faFont);
            // Both markers are six characters long, so "Hello#*#*EN" is shown as "Hello" in the EN
            // typeface; text with neither marker is shown whole in the FA typeface.
            if (text.endsWith("#*#*EN") || text.endsWith("#*#*FA"))
                text = text.substring(0, text.length() - 6);
            textView.setText(text);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            textView.setTextColor(textColor);
            textView.setBackgroundColor(backColor);
            textView.setGravity(Gravity.CENTER);
            // Padding on every side is half the text size, e.g. 40 px text gives 20 px.
            int padding = (int) (textSize / 2);
            textView.setPadding(padding, padding, padding, padding);
            view.addView(textView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        return view;
    }

    private void showImage() {
        // A missing file leaves the image as it was; a file BitmapFactory cannot decode yields
        // null, which clears the image.
        if (image != null && image.exists())
            imageView.setImageBitmap(BitmapFactory.decodeFile(image.getPath()));
    }
}
