/*
 * Loading-spinner dialog fragment configured through its arguments: "cancelable", "IsFullScreen"
 * and a Setting for colours. onCreateDialog builds the Dialog, applies these options and starts
 * the spinner. onStart, which runs afterwards, sizes and places the window using the isFullScreen
 * flag stored by onCreateDialog. A non-full-screen dialog sits at a top corner chosen by the
 * current language direction.
 */
package decom.catalog.util;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import decom.catalog.R;
import decom.catalog.model.Setting;
import decom.catalog.widget.DecomRotateLoading;

public class ProgressDialog extends DialogFragment {
    private DialogInterface.OnCancelListener onCancelListener;
    private boolean isSync;
    /**
     * Set in onCreateDialog and read in onStart, so it is only valid after the dialog has been
     * created.
     */
    private boolean isFullScreen;

    public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    public ProgressDialog() {
        // Empty constructor required for DialogFragment
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = new Dialog(getActivity());
        // The listener must already be set by this point; setting it after the dialog is built
        // does not reach this Dialog.
        dialog.setOnCancelListener(onCancelListener);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = inflater.inflate(R.layout.progressbar_custom, null);
        DecomRotateLoading progressBar = (DecomRotateLoading) v.findViewById(R.id.rotate_loading);

        Bundle args = getArguments();
        // Without arguments the window background, cancel behaviour and spinner colour keep their
        // defaults.
        if (args != null) {
            boolean cancelable = args.getBoolean("cancelable", false);
            this.isFullScreen = args.getBoolean("IsFullScreen", false);
            Setting setting = (Setting) args.getSerializable("Setting");

            // Full screen covers the activity with ToastBackColor; otherwise the window is
            // transparent and only the spinner shows.
            if (this.isFullScreen)
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Constants.parseColor(v.getResources(), setting.ToastBackColor, true)));
            else
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setCanceledOnTouchOutside(cancelable);

            // Returning true consumes every key, including back, so a non-cancelable dialog closes
            // only through dismiss calls.
            if (!cancelable)
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        return true;
                    }
                });

            progressBar.setColor(Constants.parseColor(v.getResources(), setting.ToastTextColor, false));
        }

        dialog.setContentView(v);
        // The isStart check avoids restarting a spinner that is already running.
        if (!progressBar.isStart()) {
            progressBar.start();
        }
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            Dialog dialog = getDialog();
            if (dialog != null) {
                Window window = dialog.getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                // A dimAmount of 0 leaves the activity behind the dialog undimmed.
                params.dimAmount = 0.0f;
                if (isFullScreen) {
                    window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                } else {
                    // For right-to-left languages the dialog goes to the top left, otherwise to
                    // the top right.
                    if (TextUtils.equals(Constants.CurrentLanguage.Direction, Constants.LanguageDirection.RTL.name()))
                        params.gravity = Gravity.TOP | Gravity.LEFT;
                    else
                        params.gravity = Gravity.TOP | Gravity.RIGHT;
                    params.windowAnimations = R.style.DialogAnimation;
                    window.setAttributes(params);
                }
            }
        } catch (Exception ex) {
        }
    }
}
