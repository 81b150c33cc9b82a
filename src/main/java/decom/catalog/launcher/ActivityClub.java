/*
 * Abstract host activity that shows fragments in a container under a shared action bar. onCreate
 * inflates the layout and reads the group, launcher item, language, offer flag and invoice from
 * the starting intent. It then builds the action bar without search or order buttons and calls the
 * subclass's startFragment. Fragment errors swap in an error fragment; if that transaction cannot
 * be committed, the failure is flagged and startFragment runs again on the next resume. Most
 * listener callbacks are empty here.
 */
package decom.catalog.launcher;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;

import decom.catalog.R;
import decom.catalog.account.FragmentSignUp;
import decom.catalog.branch.FragmentErrorListener;
import decom.catalog.model.Invoice;
import decom.catalog.model.ItemGroup;
import decom.catalog.model.LauncherItem;
import decom.catalog.transaction.TransactionAccount;
import decom.catalog.transaction.TransactionSetting;
import decom.catalog.util.Constants;
import decom.catalog.util.ErrorType;
import decom.catalog.widget.DecomActionBar;

public abstract class ActivityClub extends ActivityBase implements FragmentErrorListener, FragmentListener, FragmentSignUp.OnAccountListener {

    public Resources res;
    public FragmentManager fm;
    public RelativeLayout relative_club;
    public boolean isAllOffer;
    public String launcherType;
    public Invoice invoice;
    public String languageID;

    /**
     * Set when the error fragment transaction threw; onResume clears it and acts on it.
     */
    public boolean transactionCommitError = false;
    public abstract void startFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_layout);

        relative_club = (RelativeLayout) findViewById(R.id.relative_club);
        // actionBar must be found here, before configActionBar below, because that method uses it
        // directly.
        actionBar = (DecomActionBar) findViewById(R.id.actionBar);

        TransactionSetting dbSetting = new TransactionSetting(this);
        setting = dbSetting.getSetting();

        dbAccount = new TransactionAccount(this);
        res = getBaseContext().getResources();
        fm = getSupportFragmentManager();
        homeImage = getIntent().getStringExtra("HomeImage");
        // configActionBar reads launcherItem and parentGroup, so the starting intent must carry
        // both "LauncherItem" and "ItemGroup". An "ActivityType" extra takes the place of the
        // launcher item's type; with neither, launcherType stays null.
        parentGroup = (ItemGroup) getIntent().getSerializableExtra("ItemGroup");
        launcherItem = (LauncherItem) getIntent().getSerializableExtra("LauncherItem");

        languageID = getIntent().getStringExtra("LanguageID");

        if (launcherItem != null)
            launcherType = launcherItem.LauncherType;
        if (getIntent().hasExtra("ActivityType"))
            launcherType = getIntent().getStringExtra("ActivityType");

        isAllOffer = getIntent().getBooleanExtra("IsAllOffer", false);
        invoice = (Invoice) getIntent().getSerializableExtra("Invoice");

        configActionBar(parentGroup, false, false, false);
        startFragment();
    }

    /**
     * Replaces whatever is in the club container with a FragmentError that carries the setting,
     * using fade animations; the errorType argument is not passed on.
     */
    @Override
    public void setErrorCode(ErrorType errorType) {
        try {
            FragmentError fragmentError = new FragmentError();
            FragmentTransaction transaction = fm.beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putSerializable("Setting", setting);
            fragmentError.setArguments(bundle);
            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
            transaction.replace(R.id.layout_container_club, fragmentError);
            // commit throws IllegalStateException once the activity's state has been saved, which
            // is one case the catch below covers.
            transaction.commit();
        } catch (Exception ignored) {
            // retried from onResume
            transactionCommitError = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is cleared before retry, so a second failure can set it again for a later
        // resume.
        if (transactionCommitError) {
            transactionCommitError = false;
            retry();
        }
    }

    @Override
    public void syncDatabase() {

    }

    @Override
    public void onImageMenuClicked(View view) {

    }

    @Override
    public void onItemClick(LauncherItem item) {

    }

    @Override
    public void onLanguageClicked(View view) {

    }

    @Override
    public void onAccountClicked() {

    }

    /**
     * Retrying restarts the subclass's fragment rather than showing the error fragment again.
     */
    @Override
    public void retry() {
        startFragment();
    }

    @Override
    public void onSignUpSuccess() {
        // Stores the signed-in user from Constants.CurrentUser under the company held by
        // ActivityLauncher.
        dbAccount.saveAccount(ActivityLauncher.dbAgentCompany, Constants.CurrentUser);
    }
}
