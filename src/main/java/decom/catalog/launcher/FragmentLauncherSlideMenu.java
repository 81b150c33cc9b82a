/*
 * Builds the slide-out menu panel from values passed in its arguments bundle: a header image or
 * colored band, the signed-in user's name and second line, an optional info line, and a list of
 * launcher items. onCreateView reads the bundle, colors the panel from the Setting, and hands the
 * item list and the host activity (as a FragmentListener, when it is one) to
 * AdapterLauncherSlideMenu. User and language data come from static state in Constants, so they
 * reflect whatever is set there when the view is created.
 */
package decom.catalog.launcher;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import decom.catalog.R;
import decom.catalog.item.ItemListener;
import decom.catalog.model.Item;
import decom.catalog.model.LauncherItem;
import decom.catalog.model.Setting;
import decom.catalog.util.Constants;
import decom.catalog.widget.DecomImageView;
import decom.catalog.widget.DecomTextView;

import java.io.File;
import java.util.ArrayList;

public class FragmentLauncherSlideMenu extends Fragment implements ItemListener {
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        final View v = inflater.inflate(R.layout.fragment_menu_layout, container, false);
        final ListView listView = (ListView) v.findViewById(R.id.listView_slider);
        final View relativeLogo = v.findViewById(R.id.relative_logo);
        final DecomImageView imageView = (DecomImageView) v.findViewById(R.id.imageSlider);
        // Without arguments the inflated layout is returned unstyled and the list gets no adapter.
        Bundle b = getArguments();
        if (b != null) {

            // Setting is used below without a null check, so callers that pass arguments must
            // include it under "Setting".
            Setting setting = (Setting) b.getSerializable("Setting");
            String imageName = b.getString("ImageName");
            if (!TextUtils.isEmpty(imageName)) {
                // The image is looked up as ImageName plus ".jpeg" in Constants.ImageDir; for
                // example, "header" resolves to header.jpeg there.
                File file = new File(Constants.ImageDir, imageName + ".jpeg");
                imageView.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
            } else {
                // With no image name, the header shows the action bar back color instead.
                imageView.setBackgroundColor(Constants.parseColor(getResources(),setting.ActionBarBackColor, true));
            }

            this.setUserStatus(relativeLogo, (DecomTextView) v.findViewById(R.id.textViwe_UserName),(DecomTextView) v.findViewById(R.id.textViwe_UserEmail), setting);
            v.setBackgroundColor(Constants.parseColor(this.getResources(), setting.SlideMenuColor, true));
            this.setDecomInfo((DecomTextView) v.findViewById(R.id.textViewDecom), setting);
            // fragmentListener stays null when the host activity does not implement
            // FragmentListener, and the adapter receives it as is.
            FragmentListener fragmentListener = null;
            if (this.getActivity() != null && this.getActivity() instanceof FragmentListener)
                fragmentListener = ((FragmentListener) this.getActivity());

            // The list must be stored under "LauncherItemList" as an ArrayList of LauncherItem, or
            // the cast fails at runtime.
            listView.setAdapter(new AdapterLauncherSlideMenu(
                            this.getActivity(),
                            (ArrayList<LauncherItem>) b.getSerializable("LauncherItemList"),
                            setting,
                            fragmentListener)
            );
        }
        return v;
    }

    /**
     * Shows the decom_web string only when the current language has ShowDecomInfo equal to 1,
     * colored with the opposite of the slide-menu text color. Otherwise, including when no
     * language is set, the text is cleared.
     */
    private void setDecomInfo(DecomTextView textView, Setting setting) {
        if (Constants.CurrentLanguage != null && Constants.CurrentLanguage.ShowDecomInfo == 1) {
            textView.setTextColor(Constants.getOppositeColor(Constants.parseColor(this.getResources(), setting.SlideMenuTextColor, false)));
            textView.setText(this.getString(R.string.decom_web).trim());
        } else {
            textView.setText("");
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setUserStatus(View relative, DecomTextView textView_User_Name, DecomTextView textView_User_Email, Setting setting) {
        textView_User_Name.setTextColor(Constants.parseColor(getResources(), setting.SlideMenuTextColor, false));
        textView_User_Email.setTextColor(Constants.parseColor(getResources(), setting.SlideMenuTextColor, false));

        if (Constants.CurrentUser != null) {
            textView_User_Name.setText(Constants.CurrentUser.Name);
            if (!TextUtils.isEmpty(Constants.CurrentUser.Email)) {
                textView_User_Email.setText(Constants.CurrentUser.Email);
            } else if (!TextUtils.isEmpty(Constants.CurrentUser.Family)) {
                textView_User_Email.setText(Constants.CurrentUser.Family);
            } else {
                textView_User_Email.setText("");
            }
        } else {
            textView_User_Name.setText("");
            textView_User_Email.setText("");
        }
    }

    /**
     * The ItemListener callbacks have empty bodies, so these events cause no action in this
     * fragment.
     */
    @Override
    public void onItemSelected(Item item) {
    }

    @Override
    public void onItemLiked(Item item) {
    }

    @Override
    public void onItemShopping(Item item) {
    }

    @Override
    public void onIconLoaded(Constants.ImageType imageType, Bitmap image) {
    }
}
