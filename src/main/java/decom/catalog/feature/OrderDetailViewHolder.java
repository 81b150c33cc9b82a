/*
 * Renders one feature of an ordered item as a child row of an expandable list. The constructor
 * looks up the five views once. bind colours the row from the feature's TextColor and BackColor
 * and writes its Name. It then picks one value view by InputType: joined text for TEXT, INT and
 * DOUBLE, a remote image for IMAGE, a tinted swatch for COLOR, or a tick or cross for BOOLEAN.
 * Each matched branch sets the visibility of all three value views, so a recycled holder does not
 * keep the shape of its last feature.
 */
package decom.catalog.feature;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import decom.catalog.R;
import decom.catalog.model.Feature;
import decom.catalog.util.Constants;
import decom.catalog.util.GlideSaveImageFromURL;
import decom.catalog.widget.DecomRoundedImageView;
import decom.catalog.widget.DecomTextView;

public class OrderDetailViewHolder extends ChildViewHolder {

    private final RelativeLayout relative_shopped_feature;
    private final DecomTextView textView;
    private final DecomTextView textView_value_Feature_View;
    private final DecomRoundedImageView ImageView_Feature_View;
    private final DecomRoundedImageView imageView_Feature_View_boolean;


    public OrderDetailViewHolder(View itemView) {
        super(itemView);
        relative_shopped_feature = (RelativeLayout) itemView.findViewById(R.id.relative_shopped_feature);
        textView = (DecomTextView) itemView.findViewById(R.id.textView_Feature_View);
        textView_value_Feature_View = (DecomTextView) itemView.findViewById(R.id.textView_value_Feature_View);
        ImageView_Feature_View = (DecomRoundedImageView) itemView.findViewById(R.id.ImageView_Feature_View);
        imageView_Feature_View_boolean = (DecomRoundedImageView) itemView.findViewById(R.id.imageView_Feature_View_boolean);
    }


    /**
     * Both colours are parsed once and reused by the branches below. An InputType that matches
     * none of the five names updates only the name view and leaves the three value views as an
     * earlier bind set them. IMAGE, COLOR and BOOLEAN read Values.get(0), so they need at least
     * one value.
     */
    public void bind(Feature f, final Context context) {

        int textColor = Constants.parseColor(context.getResources(), f.TextColor, false);
        int backColor = Constants.parseColor(context.getResources(), f.BackColor, true);

        relative_shopped_feature.setBackgroundColor(backColor);
        textView.setTextColor(textColor);
        textView.setBackgroundColor(backColor);
        textView.setText(f.Name);
        textView.setVisibility(View.VISIBLE);
        if (TextUtils.equals(f.InputType, Constants.FeatureTypes.TEXT.name()) ||
                TextUtils.equals(f.InputType, Constants.FeatureTypes.INT.name()) ||
                TextUtils.equals(f.InputType, Constants.FeatureTypes.DOUBLE.name())) {
            textView_value_Feature_View.setTextColor(textColor);
            textView_value_Feature_View.setBackgroundColor(backColor);
            String value = "";
            // Each value is followed by " , ", so Values ["a", "b"] builds "a , b , ", and cutting
            // two characters below leaves "a , b ". An empty Values leaves an empty string, and
            // substring(0, -2) then throws.
            for (String v : f.Values)
                value = value + v + " , ";
            value = value.substring(0, value.length() - 2);
            textView_value_Feature_View.setText(value);
            textView_value_Feature_View.setVisibility(View.VISIBLE);
            ImageView_Feature_View.setVisibility(View.GONE);
            imageView_Feature_View_boolean.setVisibility(View.GONE);
        } else if (TextUtils.equals(f.InputType, Constants.FeatureTypes.IMAGE.name())) {
            String itemName = f.Values.get(0);
            // A recycled holder may still carry a colour swatch's tint.
            ImageView_Feature_View.clearColorFilter();
            if (!TextUtils.isEmpty(itemName)) {
                // The URL is Constants.Image_URL plus the name plus ".jpeg". With disk caching
                // off, each bind fetches it again, and the bitmap goes to a GlideSaveImageFromURL
                // target built from the view and itemName.
                Glide
                        .with(context)
                        .load(Constants.Image_URL + itemName + ".jpeg")
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(new GlideSaveImageFromURL(ImageView_Feature_View, itemName, ""));
            } else {
                ImageView_Feature_View.setImageResource(R.drawable.ic_default);
            }
            ImageView_Feature_View.setVisibility(View.VISIBLE);
            textView_value_Feature_View.setVisibility(View.GONE);
            imageView_Feature_View_boolean.setVisibility(View.GONE);

        } else if (TextUtils.equals(f.InputType, Constants.FeatureTypes.COLOR.name())) {
            String itemColor = f.Values.get(0);
            // The swatch is the ic_empty_view drawable tinted with the colour parsed from
            // Values.get(0); the IMAGE branch clears this filter before reusing the view.
            ImageView_Feature_View.setImageResource(R.drawable.ic_empty_view);
            ImageView_Feature_View.setColorFilter(Constants.parseColor(context.getResources(), itemColor, true));
            ImageView_Feature_View.setVisibility(View.VISIBLE);
            textView_value_Feature_View.setVisibility(View.GONE);
            imageView_Feature_View_boolean.setVisibility(View.GONE);

        } else if (TextUtils.equals(f.InputType, Constants.FeatureTypes.BOOLEAN.name())) {
            imageView_Feature_View_boolean.setColorFilter(textColor);
            imageView_Feature_View_boolean.setBackgroundColor(backColor);
            // Only a first value equal to BooleanType.True's name shows the tick; any other
            // string, or null, shows the cross. The icon is tinted with the text colour over the
            // back colour.
            if (TextUtils.equals(f.Values.get(0), Constants.BooleanType.True.name()))
                imageView_Feature_View_boolean.setImageResource(R.drawable.ic_tick);
            else
                imageView_Feature_View_boolean.setImageResource(R.drawable.ic_cross);

            ImageView_Feature_View.setVisibility(View.GONE);
            textView_value_Feature_View.setVisibility(View.GONE);
            imageView_Feature_View_boolean.setVisibility(View.VISIBLE);

        }
    }
}
