/*
 * Shows one description fragment in fragment_container, chosen from the launching Intent. When
 * SenderActivity is "ActivityItem", the TabType extra picks an images, media, feature-table or
 * page-description fragment for the Item. Any other sender gets a page description for the
 * launcher item's RecordID. The shared fields homeImage, parentGroup, launcherItem, setting and
 * actionBar are inherited from ActivityBase and must be filled from the extras before
 * selectSetFragment runs. As a FragmentErrorListener, retry rebuilds the chosen fragment, and
 * setErrorCode puts FragmentError in its place.
 */
package decom.catalog.description;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import decom.catalog.R;
import decom.catalog.branch.FragmentErrorListener;
import decom.catalog.launcher.ActivityBase;
import decom.catalog.launcher.FragmentError;
import decom.catalog.model.Item;
import decom.catalog.model.ItemGroup;
import decom.catalog.model.LauncherItem;
import decom.catalog.transaction.TransactionItemDimension;
import decom.catalog.util.Constants;
import decom.catalog.util.ErrorType;
import decom.catalog.widget.DecomActionBar;

public class ActivityPageDescription extends ActivityBase implements FragmentErrorListener {
    /**
     * Kept so that retry can rebuild the fragment from the same extras.
     */
    private Intent intent;
    private String senderActivity;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_description);
        actionBar = (DecomActionBar) findViewById(R.id.actionbar);
        intent = getIntent();

        homeImage = intent.getStringExtra("HomeImage");
        senderActivity = intent.getStringExtra("SenderActivity");
        parentGroup = (ItemGroup) getIntent().getSerializableExtra("ItemGroup");
        launcherItem = (LauncherItem) getIntent().getSerializableExtra("LauncherItem");
        configActionBar(parentGroup, false, false, false);
        selectSetFragment();
    }

    private void setFragmentForItemActivity(Intent intent, FragmentTransaction transaction) {
        TransactionItemDimension dbDimen = new TransactionItemDimension(this);
        Item item = (Item) intent.getSerializableExtra("Item");
        String tabType = intent.getStringExtra("TabType");
        Bundle b = new Bundle();
        b.putSerializable("Item", item);
        b.putSerializable("Setting", setting);
        // parentGroup is dereferenced here, so the ItemGroup extra is required on this path.
        b.putString("BackColor", parentGroup.BackgroundColor);
        Fragment f;
        if (TextUtils.equals(tabType, Constants.ItemTab.OnlyImage.name()))
            f = new FragmentImages();
        else if (TextUtils.equals(tabType, Constants.ItemTab.OnlyMedia.name()))
            f = new FragmentMedia();
        else if (TextUtils.equals(tabType, Constants.ItemTab.OnlyFeature.name()))
            f = new FragmentTabTableDetails();
        else {
            // Reached for any TabType that matches none of the three names, including null. The
            // DimensionID is looked up from the item's RecordID rather than read from the Intent.
            b.putString("DimensionID", dbDimen.getDimensionNoImageOrMedia(item.RecordID));
            f = new FragmentPageDescription();
        }
        f.setArguments(b);
        // replace rather than add, so a retry swaps the fragment instead of stacking another one.
        transaction.replace(R.id.fragment_container, f);
        transaction.commit();
    }

    private void setFragmentForOther(Intent intent, FragmentTransaction transaction) {
        String backColor = intent.getStringExtra("BackColor");

        configActionBar(parentGroup, false, false, false);
        Bundle b = new Bundle();
        b.putString("BackColor", backColor);
        // Here the DimensionID is the launcher item's RecordID itself, with no database lookup.
        b.putString("DimensionID", launcherItem.RecordID);
        FragmentPageDescription f = new FragmentPageDescription();
        f.setArguments(b);
        transaction.replace(R.id.fragment_container, f);
        transaction.commit();
    }


    @Override
    public void onBackPressed() {
        System.gc();
        super.onBackPressed();
    }

    private void selectSetFragment() {
        // chon man hinh tuong ung voi activity truyen vao
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // A null or any other SenderActivity falls through to setFragmentForOther.
        if (TextUtils.equals(senderActivity, "ActivityItem"))
            setFragmentForItemActivity(intent, transaction);
        else
            setFragmentForOther(intent, transaction);
    }

    @Override
    public void retry() {
        selectSetFragment();
    }

    @Override
    public void error() {

    }

    @Override
    public void setErrorCode(ErrorType errorCode) {
        try {
            FragmentError f = new FragmentError();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            Bundle bundle = new Bundle();
            // The error fragment receives only the Setting, and the same fragment is shown
            // whatever error code arrives.
            bundle.putSerializable("Setting", setting);
            f.setArguments(bundle);
            // Fade in and out on both the forward and the pop transitions.
            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
            transaction.replace(R.id.fragment_container, f);
            transaction.commit();
        } catch (Exception e) {

        }
    }
}
