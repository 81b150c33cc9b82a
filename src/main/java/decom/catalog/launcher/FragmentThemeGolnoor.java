/*
 * Home-screen theme with a slider above a grid of main menu items and a tab bar of secondary
 * items. onCreateView relies on ThemeFragment for views and data. It then sets the background and
 * slider size, the action bar and the grid, and finally the slider pages, with their descriptions
 * shown. The theme value from the arguments chooses between a plain background color with a
 * full-width slider and a stored background image with a slider inset by the grid padding. Grid
 * clicks are sent to the host activity when it implements FragmentListener.
 */
package decom.catalog.launcher;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.GridLayoutAnimationController;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import decom.catalog.R;
import decom.catalog.model.LauncherItem;
import decom.catalog.model.Setting;
import decom.catalog.transaction.TransactionPermission;
import decom.catalog.util.Constants;

import java.io.File;
import java.util.ArrayList;

public class FragmentThemeGolnoor  extends ThemeFragment{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_theme_golnoor, container, false);
        super.onCreateView(inflater,container,savedInstanceState);

        // metrics must be filled before designLayout, which sizes the slider from the screen size.
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        designLayout(setting,view);
        designActionBar(setting,languageCount);
        this.fillGridView(setting);
        setImagesToFlipper(setting, false);

        return view;
    }

    public void designLayout(Setting setting,View view) {
        float margin = 0;
        // Theme 0 uses a plain background color and no side margin for the slider.
        if (theme == 0) {
            view.setBackgroundColor(Constants.parseColor(getResources(), setting.MainBackgroundColor,true));
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) sliderLayout.getLayoutParams();
            lp.height = (int) (Math.min(metrics.widthPixels, metrics.heightPixels) * 0.55);
            lp.rightMargin = 0;
            lp.leftMargin = 0;
        } else {
            // The background image name is looked up by the BackgroundImage type name with the
            // Constants.Applied value appended.
            String imageName = dbImage.getImageNameByType((Constants.ImageType.BackgroundImage.name() + Constants.Applied));
            File file = new File(imageDir, imageName + ".jpeg");
            // margin is twice the horizontal grid padding, and it is taken off the slider's base
            // width below.
            margin = this.getResources().getDimension(R.dimen.activity_luncher_grid_padding_horizontal) * 2;

            // A missing name or file, a file that does not decode, or an exception while decoding,
            // falls back to MainBackgroundColor.
            if (!TextUtils.isEmpty(imageName) && file.exists()) {
                try{
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                    if (bitmap == null)
                        view.setBackgroundColor(Constants.parseColor(getResources(), setting.MainBackgroundColor, true));
                    else
                        view.setBackgroundDrawable(new BitmapDrawable(this.getResources(), bitmap));
                }catch (Exception ex){
                    view.setBackgroundColor(Constants.parseColor(getResources(), setting.MainBackgroundColor, true));
                }
            } else {
                view.setBackgroundColor(Constants.parseColor(getResources(), setting.MainBackgroundColor, true));
            }
        }

        // SliderHeight is a fraction of the smaller screen side. Any value outside (0, 1] is reset
        // to 0.5 on the shared setting object; for example, 1.5 or 0 becomes 0.5, while 1 is kept.
        if (setting.SliderHeight > 1 || setting.SliderHeight <= 0) {
            setting.SliderHeight = 0.5f;
        }

        // Example: a 1080x1920 screen with margin 0 and SliderHeight 0.5 gives a height of 540;
        // with a margin of 32 the same values give (1080 - 32) * 0.5 = 524. Using the smaller side
        // makes the height the same in either orientation.
        sliderLayout.getLayoutParams().height = (int) ((Math.min(metrics.widthPixels, metrics.heightPixels) - margin) * setting.SliderHeight);
    }

    public void fillGridView(Setting setting) {
        if (getActivity() != null) {
            // A single-column grid animates its items sliding in from the left, row by row.
            if (setting.HomeColumnNumber == 1) {
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left);
                GridLayoutAnimationController controller = new GridLayoutAnimationController(animation);
                controller.setDirectionPriority(GridLayoutAnimationController.PRIORITY_ROW);
                gridView.setLayoutAnimation(controller);
            }
            // فیلتر کردن آیکون ها بر اسا مجوزهای صادر شده
            TransactionPermission dbPermission = new TransactionPermission(getActivity());
            String accountGroupID = Constants.getAccountGroup(dbAccountGroup);
            ArrayList<String> list = dbPermission.getOrderPermissionList(accountGroupID);
            list.addAll(dbPermission.getLikePermissionList(accountGroupID));
            // As in the full slider theme, the order and like permission lists are merged, and
            // hasOrderPermission is true only when Order is in neither list.
            boolean hasOrderPermission = !list.contains(Constants.PermissionType.Order.name());
            ArrayList<LauncherItem> listMain = dbLauncher.selectMainMenuItem(this.permissionItemIdList, hasOrderPermission);
            ArrayList<LauncherItem> listRecycler = dbLauncher.selectRecyclerMenuItemThemFullSlider(permissionItemIdList, hasOrderPermission);

            FragmentListener fragmentListener = null;
            if (getActivity() != null && getActivity() instanceof FragmentListener)
                fragmentListener = ((FragmentListener) getActivity());

            // The column count comes straight from HomeColumnNumber.
            gridView.setNumColumns(setting.HomeColumnNumber);
            gridView.setAdapter(new AdapterThemeGolnoor(this.getActivity(), setting, metrics, listMain));

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The item is read from the adapter when the click happens, so clicks follow
                    // whatever the grid currently holds.
                    final AdapterThemeGolnoor adapter = ((AdapterThemeGolnoor) gridView.getAdapter());
                    final LauncherItem item = adapter.getItem(position);
                    if (getActivity() != null && getActivity() instanceof FragmentListener)
                        ((FragmentListener) getActivity()).onItemClick(item);
                }
            });

            // With no secondary items the tab bar is hidden.
            if (listRecycler.size() > 0) {
                recyclerView.setAdapter(new AdapterTabBar(getActivity(), setting, listRecycler, dbImage, fragmentListener));
            } else {
                recyclerView.setVisibility(View.GONE);
            }
        }
    }
}
