/*
 * Dialog that lists the choices of one feature and reports which one was picked. onCreateView
 * reads a FeatureOrder from the "FeatureOrder" argument. It picks a text layout for the TEXT, INT
 * and DOUBLE input types and an image layout for any other type, then fills its container with one
 * view per FeatureMap entry. Tapping a view passes that entry's position and the input type to the
 * OnItemSelected listener and closes the dialog. The listener is set from outside through
 * setListener; without one, taps are ignored and the dialog stays open.
 */
package decom.catalog.feature;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import decom.catalog.R;
import decom.catalog.model.FeatureMap;
import decom.catalog.model.FeatureOrder;
import decom.catalog.util.Constants;
import decom.catalog.util.GlideSaveImageFromURL;
import decom.catalog.widget.DecomTextView;

import java.io.File;
import java.util.ArrayList;

public class FragmentFeatureSelection extends DialogFragment {


    private Resources res;
    private LinearLayout linear_feature;
    private File iconDir;
    private int backColor;
    private int textColor;
    /**
     * Receives the picked index; it may be null, in which case clicks do nothing.
     */
    private OnItemSelected listener;

    public void setListener(OnItemSelected listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        FeatureOrder featureOrder = (FeatureOrder) getArguments().getSerializable("FeatureOrder");
        View view;
        String type = featureOrder.InputType;
        // TEXT, INT and DOUBLE share the text layout. The same test below decides which fill
        // method runs, so both places must change together.
        if (TextUtils.equals(type, Constants.FeatureTypes.TEXT.name()) || TextUtils.equals(type, Constants.FeatureTypes.INT.name()) || TextUtils.equals(type, Constants.FeatureTypes.DOUBLE.name())) {
            view = vi.inflate(R.layout.fragment_feature_selective_text, null, false);
        } else {
            view = vi.inflate(R.layout.fragment_feature_selective, null, false);
        }
        res = getActivity().getResources();
        // Both colours come from the FeatureOrder and apply to every text row; textColor also
        // colours the divider lines.
        backColor = Constants.parseColor(res, featureOrder.BackColor, true);
        textColor = Constants.parseColor(res, featureOrder.TextColor, false);
        iconDir = new File(Constants.IconDir);
        linear_feature = (LinearLayout) view.findViewById(R.id.linear_feature_selective);
        // requestFeature must run before the window gets its content, which DialogFragment sets
        // only after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // With no FeatureMap, the dialog opens with an empty container.
        if (featureOrder.FeatureMap != null) {
            if (TextUtils.equals(type, Constants.FeatureTypes.TEXT.name()) || TextUtils.equals(type, Constants.FeatureTypes.INT.name()) || TextUtils.equals(type, Constants.FeatureTypes.DOUBLE.name())) {
                fillDialogLayoutText(featureOrder.FeatureMap, type);
            } else {
                fillDialogLayoutImage(featureOrder.FeatureMap, type);
            }
        }
        return view;
    }


    /**
     * Adds one fixed-size, single-line text row per entry, cut with an ellipsis when too long.
     * Each row is followed by a one-pixel line in the text colour, so the container holds two
     * views per entry.
     */
    private void fillDialogLayoutText(ArrayList<FeatureMap> featureMaps, final String type) {
        for (int i = 0; i < featureMaps.size(); i++) {
            final String itemName = featureMaps.get(i).Key;
            DecomTextView textView = new DecomTextView(getActivity());
            textView.setLayoutParams(new ViewGroup.LayoutParams(res.getDimensionPixelSize(R.dimen.textView_Feature_width), res.getDimensionPixelSize(R.dimen.textView_Feature_height)));
            textView.setGravity(Gravity.CENTER);
            textView.setSingleLine(true);
            textView.setText(itemName);

            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setTextSize(res.getDimension(R.dimen.textSize3));
            textView.setBackgroundColor(backColor);
            textView.setTextColor(textColor);
            textView.setPadding(1, 2, 1, 2);
            // The tag is the entry's position, which the click hands to the listener as its index;
            // for example, the third row reports 2.
            textView.setTag(i);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view.getTag() != null) {
                        if (listener != null) {
                            listener.onItemSelected((int) view.getTag(), type);
                            // The dialog closes only after the listener has run.
                            getDialog().dismiss();
                        }
                    }
                }
            });
            linear_feature.addView(textView);
            View shadow = new View(getActivity());
            shadow.setLayoutParams(new ViewGroup.MarginLayoutParams(res.getDimensionPixelSize(R.dimen.textView_Feature_width), 1));
            shadow.setBackgroundColor(textColor);
            linear_feature.addView(shadow);

        }
    }


    /**
     * Adds one square image per entry, with no divider. For type "IMAGE", the Key names a file
     * loaded from Constants.Image_URL plus ".jpeg" without disk caching, or a default drawable is
     * used when the Key is empty. For any other type, the Key is parsed as a colour that tints a
     * plain drawable.
     */
    private void fillDialogLayoutImage(ArrayList<FeatureMap> featureMaps, final String type) {
        for (int i = 0; i < featureMaps.size(); i++) {
            final String itemName = featureMaps.get(i).Key;

            ImageView image = new ImageView(getActivity());
            image.setLayoutParams(new ViewGroup.LayoutParams(res.getDimensionPixelSize(R.dimen.imageview_width_order_dialog), res.getDimensionPixelSize(R.dimen.imageview_width_order_dialog)));
            image.setPadding(1, 1, 1, 1);
            if (TextUtils.equals(type, "IMAGE")) {
                if (!TextUtils.isEmpty(itemName)) {

                    Glide.with(getActivity())
                            .load(Constants.Image_URL + itemName + ".jpeg")
                            .asBitmap()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(new GlideSaveImageFromURL(image, itemName, ""));

                } else {
                    image.setImageResource(R.drawable.ic_default);
                }
            } else {
                image.setImageResource(R.drawable.ic_empty_view);
                image.setColorFilter(Constants.parseColor(getActivity().getResources(), itemName, true));
            }
            image.setTag(i);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view.getTag() != null) {
                        if (listener != null) {
                            listener.onItemSelected((int) view.getTag(), type);
                            getDialog().dismiss();
                        }
                    }
                }
            });
            linear_feature.addView(image);
        }
    }


    /**
     * Implemented by the caller to learn which entry was chosen: which is the position in
     * FeatureOrder.FeatureMap, and type is the FeatureOrder's InputType.
     */
    public interface OnItemSelected {
        void onItemSelected(int which, String type);
    }
}
