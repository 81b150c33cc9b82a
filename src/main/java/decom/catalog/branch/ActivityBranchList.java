/*
 * Shows a branch list for the item group passed in the launching intent by putting a
 * FragmentBranch in the layout container, and swaps in a FragmentError when error() is called.
 * onCreate copies intent extras into the base-class fields, and startFragment packs them into the
 * fragment's arguments. If building or committing a fragment transaction throws, a flag is set,
 * and the next onResume clears it and starts the branch fragment again. On destroy, a
 * FragmentBranch still in the container is told to remove its updates.
 */
package decom.catalog.branch;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import decom.catalog.R;
import decom.catalog.launcher.ActivityBase;
import decom.catalog.launcher.FragmentError;
import decom.catalog.model.ItemGroup;
import decom.catalog.model.LauncherItem;
import decom.catalog.transaction.TransactionAccount;
import decom.catalog.util.ErrorType;
import decom.catalog.widget.DecomActionBar;

public class ActivityBranchList  extends ActivityBase implements FragmentErrorListener{

    private FragmentManager fm;
    /**
     * Set when building or committing a fragment transaction throws; onResume reads and clears it.
     */
    private boolean transactionCommitError;
    /**
     * Taken from the intent's IsHierarchy extra (0 when absent) and passed unchanged to the
     * fragment arguments.
     */
    private int IsHierarchy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_branch_list);

        actionBar           = (DecomActionBar)findViewById(R.id.actionbar);
        homeImage           = getIntent().getStringExtra("HomeImage");
        parentGroup         = (ItemGroup)getIntent().getSerializableExtra("ItemGroup");
        IsHierarchy         = getIntent().getIntExtra("IsHierarchy",0);
        launcherItem        = (LauncherItem)getIntent().getSerializableExtra("LauncherItem");
        dbAccount           = new TransactionAccount(this);

        configActionBar(parentGroup, false, false, true );

        fm = getSupportFragmentManager();
        // Without an ItemGroup extra no fragment is added, and the container stays empty.
        if(parentGroup != null)
        {
            startFragment();
        }
    }

    private void startFragment() {
        try {
            FragmentBranch f = new FragmentBranch();
            Bundle b = new Bundle();
            b.putSerializable("Setting",         setting);
            b.putSerializable("ItemGroup",       parentGroup);
            b.putSerializable("LauncherItem",    launcherItem);
            b.putInt ("IsHierarchy",IsHierarchy);
            f.setArguments(b);
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.layout_container, f);
            transaction.commit();
        } catch (Exception e) {
            // Only the failure is recorded, with no error screen, so that the next onResume can
            // start the fragment again.
            transactionCommitError = true;
            return;
        }
    }
    @Override
    public void setErrorCode(ErrorType errorCode) {
    }

    /**
     * Always rebuilds the branch fragment, so a retry from the error screen replaces FragmentError
     * with a fresh FragmentBranch.
     */
    @Override
    public void retry() {
        startFragment();
    }

    /**
     * Replaces the container with FragmentError, with its setting button hidden, using fade
     * animations.
     */
    @Override
    public void error() {
        try
        {
            FragmentError f = new FragmentError();
            Bundle b = new Bundle();
            b.putSerializable("Setting", setting);
            b.putBoolean("ShowSettingButton", false);
            f.setArguments(b);
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
            transaction.replace(R.id.layout_container, f);
            transaction.commit();
        } catch (Exception e) {
            transactionCommitError = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (transactionCommitError) {
            transactionCommitError = false;
            retry();
            return;
        }

    }
    @Override
    protected void onDestroy() {
        // Only a FragmentBranch has updates to remove, so an error fragment in the container is
        // skipped.
        Fragment f = fm.findFragmentById(R.id.layout_container);
        if((f != null) && (f instanceof FragmentBranch)) {
            ((FragmentBranch)f).removeUpdates();
        }
        super.onDestroy();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
