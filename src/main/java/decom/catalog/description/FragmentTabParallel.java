/*
 * Builds an item's detail screen with a collapsing toolbar: a paged gallery of the item's
 * permitted images with a page indicator, and a list of its description pages. It also wires a
 * home icon loaded from the launcher entry, a back button, and a button that opens the media list
 * and is shown only when the item has media. The arguments must hold a serialized Item, Setting
 * and LauncherItem. setColors fills the four colour fields that the toolbar title and the offset
 * listener read.
 */
package decom.catalog.description;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import decom.catalog.R;
import decom.catalog.launcher.ActivityLauncher;
import decom.catalog.model.Image;
import decom.catalog.model.Item;
import decom.catalog.model.LauncherItem;
import decom.catalog.model.Media;
import decom.catalog.model.PageDescription;
import decom.catalog.model.Setting;
import decom.catalog.transaction.TransactionAccount;
import decom.catalog.transaction.TransactionAccountGroup;
import decom.catalog.transaction.TransactionDescriptionTable;
import decom.catalog.transaction.TransactionImage;
import decom.catalog.transaction.TransactionItemDimension;
import decom.catalog.transaction.TransactionMedia;
import decom.catalog.transaction.TransactionPageDescription;
import decom.catalog.util.Constants;
import decom.catalog.util.GlideReadIconFromSD;
import decom.catalog.widget.CirclePageIndicator;
import decom.catalog.widget.DecomImageView;

import java.io.File;
import java.util.ArrayList;

public class FragmentTabParallel extends Fragment {

    private ViewPager viewPager;
    private CirclePageIndicator indicator;
    private Item item;
    private RecyclerView recyclerView;
    private TransactionImage dbImage;
    private Setting setting;
    /**
     * The four colours come from setColors: the expanded pair from the item's own colours, the
     * collapsed pair from the setting's action bar colours.
     */
    private int nameColorCollapsed;
    private int nameColorExpand;
    private int backColorCollapsed;
    private int backColorExpand;
    private Toolbar toolBar;
    private DecomImageView image_back;
    private DecomImageView image_home;
    private String dimensionID;
    private AppBarLayout appBar;

    /**
     * Views are looked up first because the helper methods called below write into the pager, list
     * and app bar fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_parallel_description, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        toolBar = (Toolbar) view.findViewById(R.id.toolBar);
        indicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) view.findViewById(R.id.collapsingToolbarLayout);
        DecomImageView imag_collAps = (DecomImageView) view.findViewById(R.id.imag_collaps);
        image_back = (DecomImageView) view.findViewById(R.id.imag_top_back);
        image_home = (DecomImageView) view.findViewById(R.id.imag_top_itemGroup);
        appBar = (AppBarLayout) view.findViewById(R.id.appBar);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        dbImage = new TransactionImage(getActivity());
        Bundle args = getArguments();
        item = (Item) args.getSerializable("Item");
        setting = (Setting) args.getSerializable("Setting");
        LauncherItem launcher = (LauncherItem) args.getSerializable("LauncherItem");

        TransactionMedia dbMedia = new TransactionMedia(getActivity());
        TransactionAccountGroup tableAccountGroup = new TransactionAccountGroup(getContext());
        String mediaIdePermission = dbMedia.getPermissionsItemID(tableAccountGroup, Constants.PermissionType.MEDIA.name());
        ArrayList<Media> listMedia = dbMedia.selectMediaByItemID(item.RecordID, mediaIdePermission);
        // The media button stays in its layout state unless the permitted media query returns at
        // least one row.
        if (listMedia.size() > 0) {
            imag_collAps.setVisibility(View.VISIBLE);
        }

        // The icon name is looked up by the launcher entry's RecordID; with no name, image_home
        // keeps its layout image.
        String imageNameIcon = dbImage.getImageName(launcher.RecordID, Constants.ImageType.Icon.name());
        if (!TextUtils.isEmpty(imageNameIcon)) {
            File file1 = new File(Constants.IconDir);
            File menuIconAddress = new File(file1, imageNameIcon + ".png");
            // Loads IconDir/<name>.png without Glide's disk cache, so a replaced icon file is read
            // again.
            Glide.with(image_home.getContext()).load(menuIconAddress)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(new GlideReadIconFromSD(image_home, imageNameIcon));
        }

        image_home.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(image_home.getContext(), ActivityLauncher.class);
                // CLEAR_TOP with SINGLE_TOP returns to an existing launcher instance and closes
                // the activities above it, instead of stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                image_home.getContext().startActivity(intent);
            }

        });

        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });


        // Sets the host's isFragmentMedia flag before asking it to show a new FragmentMedia, which
        // is created here without an arguments bundle; the cast requires the host to be
        // ActivityParallelView.
        imag_collAps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActivityParallelView) getActivity()).isFragmentMedia = true;
                FragmentMedia fragment = new FragmentMedia();
                ((ActivityParallelView) getActivity()).startFragment(fragment);
            }
        });


        setItemImage();

        setItemDescription();

        // Must run before the title colours below are applied, since they read the fields it sets.
        setColors();

        setCollapsingToolbarLayout();

        // The title text is the item's Name passed through Constants.removeFA.
        Constants.setText(collapsingToolbarLayout, Constants.removeFA(item.Name));
        collapsingToolbarLayout.setCollapsedTitleTextColor(nameColorCollapsed);
        collapsingToolbarLayout.setExpandedTitleColor(nameColorExpand);

        return view;
    }

    /**
     * AppBarLayout bottom equals its height only when it is fully expanded at offset 0; any scroll
     * switches to the collapsed colours. For a height of 600 scrolled by 100, bottom is 500, so
     * the back icon and toolbar take the collapsed colours.
     */
    private void setCollapsingToolbarLayout() {
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (appBarLayout.getHeight() == appBarLayout.getBottom()) {
                    image_back.setColorFilter(nameColorExpand);
                    toolBar.setBackgroundColor(backColorExpand);
                } else {
                    image_back.setColorFilter(nameColorCollapsed);
                    toolBar.setBackgroundColor(backColorCollapsed);
                }
            }
        });
    }

    /**
     * The gallery shows the item's permitted images of type Image from ImageDir; the setting's
     * large default image name is passed to the adapter too. The indicator is bound only after the
     * pager has its adapter.
     */
    private void setItemImage() {
        String defaultImage = dbImage.getImageName(setting.RecordID, Constants.ImageType.DefaultImageLarge.name());

        TransactionAccountGroup tableAccountGroup = new TransactionAccountGroup(getContext());
        String imageIdePermission = dbImage.getPermissionsItemID(tableAccountGroup, Constants.PermissionType.IMAGE.name());
        ArrayList<Image> itemImageList = dbImage.selectItemImage(item.RecordID, Constants.ImageType.Image.name(), imageIdePermission);

        File file = new File(Constants.ImageDir);
        AdapterParallelViewPager adapter = new AdapterParallelViewPager(getActivity(), itemImageList, setting, defaultImage, file);
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
    }

    /**
     * Loads every description page of the item that the account's item-dimension permissions
     * allow, copies them into a new list, and binds that list to the recycler.
     */
    private void setItemDescription() {
        TransactionItemDimension tableItemDimension = new TransactionItemDimension(getActivity());
        TransactionAccountGroup tableAccountGroup = new TransactionAccountGroup(getActivity());
        TransactionAccount tableAccount = new TransactionAccount(getActivity());
        TransactionDescriptionTable tableDescription = new TransactionDescriptionTable(getActivity());
        TransactionPageDescription tableItemPage = new TransactionPageDescription(getActivity());

        String dimensionIdPermission = tableAccount.getPermissionsItemID(tableAccountGroup, Constants.PermissionType.ITEM_DIMENSION.name());
        ArrayList<PageDescription> description = new ArrayList<>();
        ArrayList<PageDescription> page = tableItemPage.selectTotalItem(item.RecordID, dimensionIdPermission);
        description.addAll(page);
        AdapterDescription adapter = new AdapterDescription(getActivity(), description);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Runs in onCreateView before the offset listener can fire, so the listener never reads unset
     * colours.
     */
    private void setColors() {
        nameColorExpand = Constants.parseColor(getActivity().getResources(), item.NameColor, false);
        backColorExpand = Constants.parseColor(getActivity().getResources(), item.BackColor, true);
        nameColorCollapsed = Constants.parseColor(getActivity().getResources(), setting.ActionBarForeColor, false);
        backColorCollapsed = Constants.parseColor(getActivity().getResources(), setting.ActionBarBackColor, true);
    }
}
