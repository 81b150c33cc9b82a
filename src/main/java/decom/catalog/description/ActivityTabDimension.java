/*
 * Shows an item's dimensions as tabs in a non-swiping pager, with one fragment for each
 * ItemDimension the current account may see. onCreate loads the list by the item's RecordID,
 * filtered by permission IDs. setPagerAdapter then removes the Gallery, Media and Feature tabs
 * when there are no permitted images, no permitted media, or features are switched off, and only
 * after that builds the adapter. itemDimenList is shared by the adapter, the tab colorizer and
 * getTabPosition, so removals must happen before setAdapter. setErrorCode and retry replace the
 * adapter to swap the Feature page between FragmentError and FragmentTabTableDetails and select
 * that tab.
 */
package decom.catalog.description;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import decom.catalog.R;
import decom.catalog.branch.FragmentErrorListener;
import decom.catalog.launcher.ActivityBase;
import decom.catalog.launcher.FragmentError;
import decom.catalog.model.Item;
import decom.catalog.model.ItemDimension;
import decom.catalog.model.ItemGroup;
import decom.catalog.model.LauncherItem;
import decom.catalog.transaction.TransactionAccountGroup;
import decom.catalog.transaction.TransactionItemDimension;
import decom.catalog.transaction.TransactionMedia;
import decom.catalog.util.Constants;
import decom.catalog.util.ErrorType;
import decom.catalog.widget.DecomActionBar;
import decom.catalog.widget.DecomNotSwipingViewPager;
import decom.catalog.widget.SlidingTabLayout;

import java.util.ArrayList;

public class ActivityTabDimension extends ActivityBase implements FragmentErrorListener {

    private Item item;
    private DecomNotSwipingViewPager viewPager;
    /**
     * The list order is the tab order, and the adapter and colorizer index it by pager position.
     */
    private ArrayList<ItemDimension> itemDimenList;
    private PagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_dimension);
        homeImage = getIntent().getStringExtra("HomeImage");
        parentGroup = (ItemGroup) (getIntent().getSerializableExtra("ItemGroup"));
        item = (Item) (getIntent().getSerializableExtra("Item"));
        launcherItem = (LauncherItem) (getIntent().getSerializableExtra("LauncherItem"));
        // The group's Name is overwritten with the item's name before configActionBar receives the
        // group.
        parentGroup.Name = item.Name;
        SlidingTabLayout mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.tab_layout);
        viewPager = (DecomNotSwipingViewPager) findViewById(R.id.pager);
        actionBar = (DecomActionBar) findViewById(R.id.actionbar);
        TransactionItemDimension dbDimen = new TransactionItemDimension(this);

        TransactionAccountGroup dbAccountGroup = new TransactionAccountGroup(this);
        // dbAccount is inherited from ActivityBase; the returned ID list limits which dimensions
        // are selected.
        String permissionItemIdList = dbAccount.getPermissionsItemID(dbAccountGroup, Constants.PermissionType.ITEM_DIMENSION.name());
        itemDimenList = dbDimen.selectDimensionByItemID(item.RecordID, permissionItemIdList);

        configActionBar(parentGroup, false, false, true);
        setPagerAdapter(viewPager, mSlidingTabLayout);
    }

    private void setPagerAdapter(ViewPager viewPager, SlidingTabLayout tabLayout) {
        //  check danh sach transaction
        TransactionMedia dbMedia = new TransactionMedia(this);

        TransactionAccountGroup dbAccountGroup = new TransactionAccountGroup(this);
        String list = dbAccount.getPermissionsItemID(dbAccountGroup, Constants.PermissionType.IMAGE.name());
        // A count of zero permitted images removes the Gallery tab.
        if (dbImage.getItemImageCount(item.RecordID, Constants.ImageType.Image.name(), list) == 0)
            deleteTabByType("Gallery");
        list = dbAccount.getPermissionsItemID(dbAccountGroup, Constants.PermissionType.MEDIA.name());
        if (dbMedia.getMediaCountBy(item.RecordID, list)== 0)
            deleteTabByType("Media");
        // The Feature tab is kept only when both the setting flag and the language flag equal 1.
        if (setting.HasFeature != 1 || Constants.CurrentLanguage.Feature != 1)
            deleteTabByType("Feature");
        // Built only after the deletions, so getCount and positions match the trimmed list.
        pagerAdapter = new PagerAdapter(getSupportFragmentManager(), false, false);
        viewPager.setAdapter(pagerAdapter);

        tabLayout.setBackgroundColor(Constants.parseColor(getResources(), setting.ActionBarBackColor, true));
        tabLayout.setCustomTabView(R.layout.tab_layout, R.id.textViewTab, Constants.parseColor(getResources(),
                setting.ActionBarForeColor, false), Constants.parseColor(getResources(), setting.ActionBarBackColor, true));
        tabLayout.setViewPager(viewPager);
        tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                // The indicator takes the BackColor of the dimension at that position in the
                // trimmed list.
                return Constants.parseColor(getResources(), itemDimenList.get(position).BackColor, true);
            }

            @Override
            public int getDividerColor(int position) {
                // A fixed ARGB divider colour for every tab.
                return (Color.parseColor("#55aaaaaa"));
            }
        });

    }

    private void deleteTabByType(String type) {
        // Only the first matching tab is removed, and returning straight away avoids scanning a
        // list whose indices just shifted. Example: [Info, Gallery, Media] with "Gallery" becomes
        // [Info, Media].
        for (int i = 0; i < itemDimenList.size(); i++) {
            if (TextUtils.equals(itemDimenList.get(i).Type, type)) {
                itemDimenList.remove(i);
                return;
            }
        }
    }

    /**
     * The position of the first tab whose Type matches, or -1 when none does.
     */
    private int getTabPosition(String type) {
        for (int i = 0; i < itemDimenList.size(); i++) {
            if (TextUtils.equals(itemDimenList.get(i).Type, type))
                return i;
        }
        return -1;
    }

    @Override
    public void retry() {
        isfirstLoad = false;
        // isRetry true makes the Feature page a FragmentTabTableDetails again, and the pager goes
        // back to it.
        pagerAdapter = new PagerAdapter(getSupportFragmentManager(), false, true);
        // A new adapter makes the pager ask getItem again, so the Feature page is rebuilt with the
        // new flags.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(getTabPosition(Constants.ItemType.Feature.name()));
    }

    @Override
    public void error() {

    }

    private boolean isfirstLoad = true;

    @Override
    public void setErrorCode(ErrorType errorCode) {
        // isErrorPage true with isRetry false makes the Feature tab show FragmentError.
        pagerAdapter = new PagerAdapter(getSupportFragmentManager(), true, false);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(getTabPosition(Constants.ItemType.Feature.name()));
    }

    public class PagerAdapter extends FragmentStatePagerAdapter {
        private boolean isErrorPage;
        private boolean isRetry;

        public PagerAdapter(FragmentManager fm, boolean isErrorPage, boolean isRetry) {
            super(fm);
            this.isErrorPage = isErrorPage;
            this.isRetry = isRetry;
        }

        @Override
        public Fragment getItem(int position) {
            Bundle b = new Bundle();
            b.putSerializable("Item", item);
            b.putSerializable("Setting", setting);
            b.putString("BackColor", setting.ActionBarBackColor);
            ItemDimension dimen = itemDimenList.get(position);
            Fragment f;
            if (TextUtils.equals(dimen.Type, Constants.ItemType.Gallery.name()))
                f = new FragmentImages();
            else if (TextUtils.equals(dimen.Type, Constants.ItemType.Media.name()))
                f = new FragmentMedia();
            else if (TextUtils.equals(dimen.Type, Constants.ItemType.Feature.name())) {
                // The flag pair (true, false) gives the error page; (false, true) and (false,
                // false) both give the feature table.
                if (isErrorPage && !isRetry)
                    f = new FragmentError();
                else
                    f = new FragmentTabTableDetails();
            } else {
                // Any Type other than Gallery, Media or Feature becomes a page description for
                // that dimension's RecordID.
                b.putString("DimensionID", dimen.RecordID);
                f = new FragmentPageDescription();
            }

            f.setArguments(b);
            return f;
        }

        @Override
        public int getCount() {
            // Follows the list after deleteTabByType, so removed tabs get no page.
            return itemDimenList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return itemDimenList.get(position).Text;
        }
    }

    @Override
    public void onBackPressed() {
        System.gc();
        super.onBackPressed();
    }


}
