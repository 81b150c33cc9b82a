/*
 * Base for the launcher home themes: it finds the slider, grid, action bar and tab bar inside
 * view, opens the database helpers, and loads the setting, sliders, permitted item IDs and the
 * LanguageCount and Theme arguments for subclasses. Subclasses inflate their layout into view,
 * call super.onCreateView, then call designActionBar and setImagesToFlipper along with their own
 * setup. Action bar buttons and menu choices are forwarded to the host activity when it implements
 * FragmentListener. onResume and onStop start and stop the slider's automatic cycling when there
 * is more than one slider.
 */
package decom.catalog.launcher;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import decom.catalog.R;
import decom.catalog.model.Setting;
import decom.catalog.model.Slider;
import decom.catalog.transaction.TransactionAccountGroup;
import decom.catalog.transaction.TransactionImage;
import decom.catalog.transaction.TransactionLauncherItem;
import decom.catalog.transaction.TransactionPermission;
import decom.catalog.transaction.TransactionSetting;
import decom.catalog.transaction.TransactionSlider;
import decom.catalog.util.Constants;
import decom.catalog.util.GlideSaveSliderImageFromURL;
import decom.catalog.widget.DecomActionBar;
import decom.decomslider.SliderLayout;
import decom.decomslider.SliderTypes.TextSliderView;
import decom.quickaction.ActionItem;
import decom.quickaction.QuickAction;

import java.io.File;
import java.util.ArrayList;

public abstract class ThemeFragment extends Fragment {

    /**
     * Set by the subclass before super.onCreateView runs; the base class reads its child views
     * from it.
     */
    protected View view;
    protected Setting setting;
    protected DisplayMetrics metrics;
    protected TransactionImage dbImage;
    protected TransactionLauncherItem dbLauncher;
    protected File imageDir;
    protected GridView gridView;
    protected SliderLayout sliderLayout;
    /**
     * Number of languages, read from the LanguageCount argument and 0 when absent.
     */
    protected int languageCount;
    protected TransactionSlider dbSlider;
    protected ArrayList<Slider> sliders;
    protected DecomActionBar actionBar;
    protected TransactionAccountGroup dbAccountGroup;
    protected RecyclerView recyclerView;
    /**
     * Theme argument, 0 by default and when no arguments are given; a value of 1 also makes the
     * action bar transparent.
     */
    protected int theme = 0;
    /**
     * Permitted launcher item IDs for the current account group, passed to the launcher item
     * queries.
     */
    protected String permissionItemIdList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // view must already be inflated by the subclass; this method inflates nothing itself.
        sliderLayout = (SliderLayout) view.findViewById(R.id.slider);
        gridView = (GridView) view.findViewById(R.id.gridView);
        actionBar = (DecomActionBar) view.findViewById(R.id.actionbar);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        dbImage = new TransactionImage(getActivity());
        dbLauncher = new TransactionLauncherItem(getActivity());
        dbAccountGroup = new TransactionAccountGroup(getContext());
        imageDir = new File(Constants.ImageDir);
        metrics = new DisplayMetrics();
        dbSlider = new TransactionSlider(getContext());
        TransactionSetting dbSetting = new TransactionSetting(getActivity());
        setting = dbSetting.getSetting();
        permissionItemIdList = dbImage.getPermissionsItemID(dbAccountGroup, Constants.PermissionType.LAUNCHER_ITEM.name());
        // A horizontal layout with reverseLayout set places the first tab bar item at the far end
        // of the row.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, true));
        recyclerView.setHasFixedSize(true);
        // Sliders are loaded for the current setting's RecordID.
        sliders = dbSlider.selectSlider(setting.RecordID);
        Bundle b = getArguments();
        languageCount = 0;
        if (b != null) {
            languageCount = b.getInt("LanguageCount", 0);
            theme = b.getInt("Theme", 0);
        }
        return view;
    }

    protected void designActionBar(final Setting setting, int languageCount) {
        // Themes 1 and 2 tell the action bar not to use a back color; all other themes do.
        boolean hasActionBarBackColor = setting.Theme == 1 || setting.Theme == 2 ? false : true;
        actionBar.setSetting(setting, setting.ActionBarBackColor, setting.ActionBarForeColor, hasActionBarBackColor);
        if(theme == 1){
            actionBar.setBackgroundColor(Color.TRANSPARENT);
        }
                /* set title*/
        actionBar.setTitle(Constants.Applied == 0 ? setting.HomeActionBarText + " " + getString((R.string.admin)) : setting.HomeActionBarText);
                /* set back image*/
        String refreshImageName = dbImage.getImageName(setting.RecordID, Constants.ImageType.IconRefresh.name());
        // The back slot holds a refresh button, passed the IconRefresh image name, which asks the
        // host to sync the database.
        actionBar.setBackAction(R.drawable.ic_refresh, refreshImageName, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null && getActivity() instanceof FragmentListener)
                    ((FragmentListener) getActivity()).syncDatabase();
            }
        });
                /* set language image*/
        if (languageCount > 1) {
            // The language button is added only when more than one language is available.
            actionBar.setLanguageAction(null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null && getActivity() instanceof FragmentListener)
                        ((FragmentListener) getActivity()).onLanguageClicked(v);
                }
            });
        }
                /* set signUp image*/
        actionBar.setSignUpAction(null, new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The account menu holds one entry: sign in with id 0 when no user is set, or sign
                // out with id 1 otherwise. Either choice calls onAccountClicked, and the host
                // decides what to do.
                ArrayList<ActionItem> list = new ArrayList<>();
                if (Constants.CurrentUser == null) {
                    list.add(new ActionItem(0, getString(R.string.signInAccount), null, R.drawable.ic_account));
                } else {
                    list.add(new ActionItem(1, getString(R.string.signOutAccount), null, R.drawable.ic_account));
                }
                QuickAction quickAction = new QuickAction(view);
                quickAction.setOnItemSelectedListener(new QuickAction.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(ActionItem actionItem) {
                        if (getActivity() != null && getActivity() instanceof FragmentListener)
                            ((FragmentListener) getActivity()).onAccountClicked();
                    }
                });

                Resources res = getResources();
                // The menu background uses MainBackgroundColor, and all three text colors use
                // BaseTextColor.
                quickAction.fillListView(
                        list,
                        Constants.parseColor(getResources(), setting.MainBackgroundColor, true),
                        Constants.FontDescFA,
                        res.getDimensionPixelSize(R.dimen.textSize4),
                        res.getDimensionPixelSize(R.dimen.textSize5),
                        Constants.parseColor(getResources(), setting.BaseTextColor, false),
                        Constants.parseColor(getResources(), setting.BaseTextColor, false),
                        Constants.parseColor(getResources(), setting.BaseTextColor, false));
                quickAction.show();
            }
        });
        /* set image menu*/
        int slideMenuItemCount = dbLauncher.getSlideMenuItemCount(permissionItemIdList, checkOrderPermission());
        // The menu button is added only when at least one slide menu item passes the permission
        // filters.
        if (slideMenuItemCount > 0) {
            actionBar.setHomeAction(R.drawable.ic_menu, null, null, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getActivity() != null && getActivity() instanceof FragmentListener)
                        ((FragmentListener) getActivity()).onImageMenuClicked(view);
                }
            });
        }
                /* set center logo*/
        actionBar.setLogoCenter(dbImage.getImageName(setting.RecordID, Constants.ImageType.IconLogo.name()));
    }


    @Override
    public void onResume() {
        // Auto cycling runs only when there is more than one slider; with one or none it is
        // stopped. sliders must already be loaded, which onCreateView does.
        if (sliderLayout != null && sliders.size() > 1)
            sliderLayout.startAutoCycle();
        else if(sliderLayout != null)
            sliderLayout.stopAutoCycle();

        super.onResume();
    }

    @Override
    public void onStop() {

        // Only the multi-slider case started cycling, so only that case stops it here.
        if (sliderLayout != null && sliders.size() > 1)
            sliderLayout.stopAutoCycle();

        super.onStop();
    }
    /**
     * Unlike the grid filters in the subclasses, this checks only the order permission list; it
     * returns true when Order is absent from it.
     */
    private boolean checkOrderPermission() {
        // فیلتر کردن آیکون ها بر اسا مجوزهای صادر شده
        TransactionPermission dbPermission = new TransactionPermission(getActivity());
        String accountGroupID = Constants.getAccountGroup(dbAccountGroup);
        ArrayList<String> list = dbPermission.getOrderPermissionList(accountGroupID);
        return !list.contains(Constants.PermissionType.Order.name());
    }

    protected void setImagesToFlipper(final Setting setting, boolean isDescriptionHide) {
        // Existing slides are cleared first so that repeated calls do not add duplicates; with no
        // sliders the slider view is hidden.
        sliderLayout.removeAllSliders();
        if(sliders.size() == 0)
            sliderLayout.setVisibility(View.GONE);
        else {
            for (Slider slider : sliders) {
                try{
                    TextSliderView textSliderView = new TextSliderView(
                            this.getActivity(),
                            Constants.FontDescFA,
                            Constants.FontDescEN,
                            getResources().getDimension(R.dimen.textSize4),
                            Constants.parseColor(this.getActivity().getResources(), slider.ForeColor, false),
                            Constants.parseColor(this.getActivity().getResources(), slider.BackColor, true));

                    textSliderView.description(slider.Text);
                    textSliderView.isDescriptionHide(isDescriptionHide);
                    // A local ImageName.jpeg in imageDir is used when present. Otherwise Glide
                    // loads the same name from Constants.Image_URL, without disk caching, into a
                    // GlideSaveSliderImageFromURL target bound to this slide.
                    File file = new File(imageDir, slider.ImageName + ".jpeg");

                    if (file.exists()) {
                        textSliderView.image(file);
                    } else {
                        Glide.with(this)
                                .load(Constants.Image_URL + slider.ImageName + ".jpeg")
                                .asBitmap()
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(new GlideSaveSliderImageFromURL(slider.ImageName, textSliderView));
                    }

                    sliderLayout.addSlider(textSliderView);
                }catch (Exception ex){

                }
            }

            // Selected and unselected indicator dots share the action bar foreground color.
            sliderLayout.setSelectedColor(Constants.parseColor(getResources(),setting.ActionBarForeColor, false));
            sliderLayout.setUnSelectedColor(Constants.parseColor(getResources(),setting.ActionBarForeColor, false));
            sliderLayout.setTransformer(setting.SliderType);
            // SliderDuration is multiplied by 1000 before it is passed; for example, 4 becomes
            // 4000.
            sliderLayout.setDuration(setting.SliderDuration * 1000);
            // The centered bottom indicator is set only for themes other than 2, and only when
            // there is more than one slider.
            if (setting.Theme != 2 && sliders.size() > 1) {
                sliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
            }
        }
    }
}
