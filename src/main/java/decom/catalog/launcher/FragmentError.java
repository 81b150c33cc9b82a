/*
 * Shows a connection error screen with a retry button. The message depends on the ServerInActive
 * argument, and the colors come from the Setting argument; without arguments the layout's own text
 * and colors remain. Tapping retry switches the screen to a spinning connecting state and asks the
 * hosting activity to retry when it implements FragmentErrorListener.
 */
package decom.catalog.launcher;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import decom.catalog.R;
import decom.catalog.branch.FragmentErrorListener;
import decom.catalog.model.Setting;
import decom.catalog.util.Constants;
import decom.catalog.widget.DecomRotateLoading;
import decom.catalog.widget.DecomTextView;

public class FragmentError extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_error, container, false);
        final ImageView imageViewError = (ImageView) view.findViewById(R.id.imageViewError);
        final DecomRotateLoading rotateLoading = (DecomRotateLoading) view.findViewById(R.id.rotate_loading);
        final DecomTextView textViewError = (DecomTextView) view.findViewById(R.id.textViewError);
        final DecomTextView txt_retry = (DecomTextView) view.findViewById(R.id.txt_retry);

        txt_retry.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hiding the button and error image means it cannot be tapped again while the
                // activity retries, and this fragment never shows them again itself.
                txt_retry.setVisibility(View.INVISIBLE);
                imageViewError.setVisibility(View.INVISIBLE);
                rotateLoading.setVisibility(View.VISIBLE);

                if (!rotateLoading.isStart())
                    rotateLoading.start();

                textViewError.setText(getString(R.string.in_connecting));

                // If the activity is not a FragmentErrorListener, the screen stays in its
                // connecting state.
                if (getActivity() != null) {
                    if (getActivity() instanceof FragmentErrorListener) {
                        ((FragmentErrorListener) getActivity()).retry();
                    }
                }
            }
        });

        final Bundle b = getArguments();
        if (b != null) {
            Setting setting = (Setting) b.getSerializable("Setting");
            boolean serverInActive = b.getBoolean("ServerInActive", false);

            if (serverInActive)
                textViewError.setText(getString(R.string.server_inactive));
            else
                textViewError.setText(getString(R.string.internet_error));


            view.setBackgroundColor(Constants.parseColor(getResources(), setting.MainBackgroundColor, true));
            rotateLoading.setColor(Constants.parseColor(getResources(), setting.BaseTextColor, false));
            textViewError.setTextColor(Constants.parseColor(getResources(), setting.BaseTextColor, false));
            // SRC_ATOP tints only the image's opaque pixels, so its shape is kept.
            imageViewError.setColorFilter(Constants.parseColor(getResources(), setting.BaseTextColor, false), PorterDuff.Mode.SRC_ATOP);
            txt_retry.setTextColor(Constants.parseColor(getResources(), setting.BaseTextColor, false));
        }
        return view;
    }
}
