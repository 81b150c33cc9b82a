/*
 * Shows and dismisses one progress dialog at a time, and shows a short styled toast. The progress
 * field holds the last dialog shown, and each showProgressBar call dismisses it before making a
 * new one, so there is only one live reference. Options go to ProgressDialog through a Bundle
 * whose keys must match what its onCreateDialog reads. The context passed in must be an Activity,
 * and any exception in the progress methods is swallowed, so a failure simply shows nothing.
 */
package decom.catalog.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.Toast;

import decom.catalog.R;
import decom.catalog.model.Setting;
import decom.catalog.widget.DecomTextView;

public class DialogCreator {

    private ProgressDialog progress;

    public void showProgressBar(Context activity, String message, Setting setting, boolean isFullScreen) {
        try {
            // Dismissing the earlier dialog before the field is overwritten keeps it from staying
            // on screen with no reference left to close it.
            if (progress != null)
                progress.dismiss();
            progress = new ProgressDialog();
            // No "cancelable" key is put here, so ProgressDialog reads it as false: the dialog
            // ignores keys and touches outside.
            Bundle bun = new Bundle();
            bun.putString("Text", message);
            bun.putBoolean("IsFullScreen", isFullScreen);
            bun.putSerializable("Setting", setting);
            progress.setArguments(bun);
            // A context that is not an Activity throws ClassCastException here, which the catch
            // swallows, so no dialog appears.
            progress.show(((Activity) activity).getFragmentManager(), null);

        } catch (Exception ex) {
        }
    }

    public void showProgressBar(Context activity, String message, Setting setting, boolean cancelable, DialogInterface.OnCancelListener onCancelListener) {
        try {
            if (progress != null)
                progress.dismiss();
            progress = new ProgressDialog();
            Bundle bun = new Bundle();
            bun.putBoolean("cancelable", cancelable);
            bun.putString("Text", message);
            // IsFullScreen is fixed to false, so this variant always gets the transparent,
            // corner-anchored dialog.
            bun.putBoolean("IsFullScreen", false);
            bun.putSerializable("Setting", setting);
            progress.setArguments(bun);
            // The listener must be set before show, because ProgressDialog attaches it to the
            // Dialog inside onCreateDialog.
            progress.setOnCancelListener(onCancelListener);
            progress.show(((Activity) activity).getFragmentManager(), null);

        } catch (Exception ex) {
        }
    }

    public void dismissProgress() {
        try {
            // dismissAllowingStateLoss lets this run even after the activity has saved its state,
            // where a plain dismiss would throw.
            if (progress != null)
                progress.dismissAllowingStateLoss();
        } catch (Exception ex) {
        }
    }

    public void showToast(Context activity, String message, Setting setting) {

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        CardView cardView = (CardView) inflater.inflate(R.layout.toast_layout, null);

        DecomTextView text = (DecomTextView) cardView.findViewById(R.id.txtView);
        text.setTextColor(Constants.parseColor(cardView.getResources(), setting.ToastTextColor, false));
        cardView.setCardBackgroundColor(Constants.parseColor(cardView.getResources(), setting.ToastBackColor, true));
        text.setText(message);
        Toast toast = new Toast(activity);
        toast.setView(cardView);
        // The toast is centred horizontally and placed 90 pixels below the top edge.
        toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 90);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
}
