/*
 * Alert dialog fragment with an optional title and icon, a message or a custom view, and up to two
 * buttons coloured from a Setting. Callers must call setValue and the button setters before the
 * dialog is shown, because onCreateDialog reads these fields to fill the inflated layout through
 * setTitle, setContent and setButtons. The values are held only in instance fields, not in
 * fragment arguments.
 */
package decom.catalog.util;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import decom.catalog.R;
import decom.catalog.model.Setting;
import decom.catalog.widget.DecomButton;
import decom.catalog.widget.DecomImageView;
import decom.catalog.widget.DecomTextView;

public class FragmentAlertDialog extends DialogFragment {
    private String title;
    private String positiveText, negativeText, message;
    private View.OnClickListener positiveListener, negativeListener;
    /**
     * Drawable resource id for the title icon; 0 or less keeps the image from the layout.
     */
    private int imageTitle;
    private DecomImageView img_send;
    private Setting setting;
    /**
     * Custom content; when non-null it replaces the contents of layout_content, and message is not
     * used.
     */
    private View view;

    /**
     * Only stores values; nothing is drawn until onCreateDialog runs.
     */
    public void setValue(String title, String message, int imageTitle, View view, Setting setting) {

        this.title = title;
        this.message = message;
        this.imageTitle = imageTitle;
        this.view = view;
        this.setting = setting;
    }

    /**
     * Null or empty text hides this button. Neither button is dismissed by this class, so the
     * listener must close the dialog if that is wanted.
     */
    public void setPositiveButton(String text, View.OnClickListener mOnClickListener) {
        positiveText = text;
        positiveListener = mOnClickListener;
    }

    public void setNegativeButton(String text, View.OnClickListener mOnClickListener) {
        negativeText = text;
        negativeListener = mOnClickListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.fragment_alertdialog_layout, null, false);

        View splitter = v.findViewById(R.id.splitter);
        DecomTextView text_title = (DecomTextView) v.findViewById(R.id.text_title);
        DecomTextView text_message = (DecomTextView) v.findViewById(R.id.text_message);
        ImageView image_title = (ImageView) v.findViewById(R.id.image_title);
        LinearLayout layout_content = (LinearLayout) v.findViewById(R.id.layout_content);
        RelativeLayout layout_title = (RelativeLayout) v.findViewById(R.id.layout_title);
        DecomButton btn_yes = (DecomButton) v.findViewById(R.id.btn_yes);
        DecomButton btn_cancel = (DecomButton) v.findViewById(R.id.btn_cancel);
        DecomButton btn_no = (DecomButton) v.findViewById(R.id.btn_no);


        // Each helper only sets visibility and content on views found above, so their order does
        // not matter.
        setTitle(layout_title, splitter, text_title, image_title);
        setContent(v, layout_content, text_message);
        setButtons(btn_yes, btn_cancel, btn_no);

        Dialog dialog = new Dialog(getActivity());
        // requestFeature must come before setContentView, or Android throws an exception.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A touch outside does not close the dialog; only the buttons or the back key can.
        dialog.setCanceledOnTouchOutside(false);

        dialog.setContentView(v);
        return dialog;
    }

    private void setTitle(RelativeLayout layout_title, View splitter, DecomTextView text_title, ImageView image_title) {
        // A null or empty title hides both the title bar and the splitter line under it.
        if (TextUtils.isEmpty(title)) {
            layout_title.setVisibility(View.GONE);
            splitter.setVisibility(View.GONE);

        } else {
            splitter.setVisibility(View.VISIBLE);
            layout_title.setVisibility(View.VISIBLE);

            text_title.setText(title);
            if (imageTitle > 0)
                image_title.setImageResource(imageTitle);
        }
    }

    private void setContent(View v, LinearLayout layout_content, DecomTextView text_message) {

        // removeAllViews clears what the layout held before the custom view is added.
        if (view != null) {
            layout_content.removeAllViews();
            layout_content.addView(view);

        } else
            text_message.setText(message);

    }

    private void setButtons(DecomButton btn_yes, Button btn_cancel, DecomButton btn_no) {

        // The cancel button is always hidden, so at most two buttons show: yes and no.
        btn_cancel.setVisibility(View.GONE);

        if (TextUtils.isEmpty(positiveText)) {
            btn_yes.setVisibility(View.GONE);

        } else {

            btn_yes.setVisibility(View.VISIBLE);
            btn_yes.setText(positiveText);
            btn_yes.setOnClickListener(positiveListener);
        }

        if (TextUtils.isEmpty(negativeText)) {
            btn_no.setVisibility(View.GONE);

        } else {

            btn_no.setVisibility(View.VISIBLE);
            btn_no.setText(negativeText);
            btn_no.setOnClickListener(negativeListener);
        }

        // Both buttons are styled even when hidden, which costs only the drawable loads.
        createLayerList(btn_yes, setting);
        createLayerList(btn_no, setting);

    }

    private void createLayerList(DecomButton button, Setting setting) {

        // A null setting is replaced by a new Setting, so its default colours are used.
        if (setting == null)
            setting = new Setting();

        // Both layer-lists get the same ActionBarBackColor on their coloured layer, so pressed and
        // normal differ only in their other layers.
        LayerDrawable drawable_normal = (LayerDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.selector_btn_normal);
        GradientDrawable gr_normal = (GradientDrawable) drawable_normal.findDrawableByLayerId(R.id.item_normal);
        gr_normal.setColor(Constants.parseColor(getResources(), setting.ActionBarBackColor, true));

        LayerDrawable drawable_pressed = (LayerDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.selector_btn_pressed);
        GradientDrawable gr_pressed = (GradientDrawable) drawable_pressed.findDrawableByLayerId(R.id.item_pressed);
        gr_pressed.setColor(Constants.parseColor(getResources(), setting.ActionBarBackColor, true));

        StateListDrawable stateListDrawable = new StateListDrawable();
        // StateListDrawable uses the first state that matches, and -state_pressed means "not
        // pressed", so the two entries cover every case.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, drawable_pressed);
        stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, drawable_normal);
        button.setBackgroundDrawable(stateListDrawable);

        button.setTextColor(Constants.parseColor(getResources(), setting.ActionBarForeColor, false));
    }

}
