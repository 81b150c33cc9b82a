/*
 * Base activity for the launcher screens. In onCreate it loads the stored settings and the
 * database helpers, forces the app locale, and it also offers shared action-bar setup. Subclasses
 * must assign actionBar, launcherItem and, for the order bar, parentGroup before calling
 * configActionBar or configOrderActionBar, since both read these without null checks.
 * checkPermissions fills the three permission flags from the current account group; until it runs
 * they stay false, so the order button is never added. Bar buttons open the search and order
 * detail screens, passing the home image, group and launcher item as intent extras.
 */
package decom.catalog.launcher;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import decom.catalog.R;
import decom.catalog.item.ActivitySearchItem;
import decom.catalog.model.ItemGroup;
import decom.catalog.model.LauncherItem;
import decom.catalog.model.Setting;
import decom.catalog.order.ActivityOrderDetail;
import decom.catalog.transaction.TransactionAccount;
import decom.catalog.transaction.TransactionAccountGroup;
import decom.catalog.transaction.TransactionImage;
import decom.catalog.transaction.TransactionPermission;
import decom.catalog.transaction.TransactionSetting;
import decom.catalog.util.Constants;
import decom.catalog.util.DialogCreator;
import decom.catalog.widget.DecomActionBar;

import java.util.ArrayList;
import java.util.Locale;

public abstract class ActivityBase extends AppCompatActivity {

    /**
     * Loaded in onCreate from TransactionSetting; supplies colors and the logo record id, and is
     * forwarded to toasts and to the order screen.
     */
    protected Setting setting;
    protected DisplayMetrics metrics;
    protected DecomActionBar actionBar;
    /**
     * These three flags are written only by checkPermissions; each stays false until it runs.
     */
    protected boolean hasPricePermission;
    protected boolean hasOrderPermission;
    protected boolean hasLikePermission;
    /**
     * Account group whose permission lists are read by checkPermissions; resolved in onCreate from
     * the account group table.
     */
    protected String accountGroupID;
    protected DialogCreator dialogCreator;
    protected ItemGroup parentGroup;
    protected LauncherItem launcherItem;
    protected String homeImage;
    protected TransactionImage dbImage;
    protected TransactionAccountGroup dbAccountGroup;
    protected TransactionPermission dbPermission;
    protected TransactionAccount dbAccount;
    protected TransactionSetting dbSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dbSetting = new TransactionSetting(this);
        setting = dbSetting.getSetting();
        dbPermission = new TransactionPermission(this);
        dbAccountGroup = new TransactionAccountGroup(this);
        dbAccount = new TransactionAccount(this);
        dialogCreator = new DialogCreator();
        dbImage = new TransactionImage(this);

        metrics = new DisplayMetrics();

        accountGroupID = Constants.getAccountGroup(dbAccountGroup);

        // Locale and status bar work is wrapped so that any failure here is swallowed and the
        // activity still opens with default styling.
        try {
            Configuration conf = new Configuration();
            // getLocale also installs the locale as the JVM default, so formatting elsewhere
            // follows the app language too.
            conf.locale = getLocale();
            this.getApplicationContext().getResources().updateConfiguration(conf, null);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The status bar is tinted only on API 21 and up, where setStatusBarColor exists,
                // and only once ActivityLauncher.dbAgentLanguage has been set.
                if (ActivityLauncher.dbAgentLanguage != null) {
                    getWindow().setStatusBarColor(Constants.parseColor(getResources(), setting.StatusBarColor, true));
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The app locale is written back into the new configuration before it is passed on, so a
        // system language change does not switch the UI away from the chosen language.
        newConfig.locale = getLocale();
        this.getApplicationContext().getResources().updateConfiguration(newConfig, null);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Builds the locale from the language code of Constants.CurrentLanguage, falling back to "fa"
     * when no language is set or its code is null or empty, and makes it the default before
     * returning it.
     */
    private Locale getLocale() {
        Locale locale;

        if (Constants.CurrentLanguage != null && !TextUtils.isEmpty(Constants.CurrentLanguage.LanguageCode)) {
            locale = new Locale(Constants.CurrentLanguage.LanguageCode);
        } else {
            locale = new Locale("fa");
        }

        Locale.setDefault(locale);

        return locale;
    }

    /**
     * Reads the order and like permission lists for accountGroupID and sets each flag to true when
     * its permission name is absent from the list; for example, an order list holding only "Price"
     * leaves hasPricePermission false and hasOrderPermission true.
     */
    public void checkPermissions() {

        ArrayList<String> orderPermissions = dbPermission.getOrderPermissionList(accountGroupID);
        ArrayList<String> likePermissions = dbPermission.getLikePermissionList(accountGroupID);

        hasLikePermission = !likePermissions.contains(Constants.PermissionType.Like.name());
        hasPricePermission = !orderPermissions.contains(Constants.PermissionType.Price.name());
        hasOrderPermission = !orderPermissions.contains(Constants.PermissionType.Order.name());
    }

    /**
     * Styles the window and action bar from the setting and the given group's colors, then adds
     * back, home, optional search and optional order buttons; the order button needs both
     * hasOrderPermission and orderAction to be true.
     */
    public void configActionBar(final ItemGroup itemGroup, boolean searchAction, boolean orderAction, boolean hasItemGroupName) {

        View decorView = getWindow().getDecorView();
        decorView.setBackgroundColor(Constants.parseColor(getResources(), setting.MainBackgroundColor, false));

        actionBar.setSetting(setting, itemGroup.BackgroundColor, itemGroup.TextColor, true);

        actionBar.setBackAction(R.drawable.ic_arrow_back, null,null);

        // TextUtils.isEmpty also covers null, so a null name is stored back as an empty string
        // before it reaches the title.
        if (TextUtils.isEmpty(launcherItem.Name))
            launcherItem.Name = "";

        actionBar.setTitle(launcherItem.Name);

        // The group name is shown as a description only when the caller asks for it.
        if (hasItemGroupName) {
            if (TextUtils.isEmpty(itemGroup.Name))
                itemGroup.Name = "";

            actionBar.setDescription(itemGroup.Name);
        }

        // The home icon pairs the app logo image with the launcher item's icon, both looked up by
        // record id.
        actionBar.setHomeAction(0, dbImage.getImageName(setting.RecordID, "IconLogo"), dbImage.getImageName(launcherItem.RecordID, Constants.ImageType.Icon.name()), null);

        if (searchAction) {
            // The listener captures itemGroup, so the search screen opens for the group this bar
            // was built for.
            actionBar.setSearchAction(null, 0, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ActivityBase.this, ActivitySearchItem.class);
                    intent.putExtra("HomeImage", homeImage);
                    intent.putExtra("ItemGroup", itemGroup);
                    intent.putExtra("LauncherItem", launcherItem);
                    startActivity(intent);
                }
            });
        }

        if (hasOrderPermission) {
            if (orderAction) {
                actionBar.setOrderAction(null, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Ordering needs a signed-in user; without one, a toast asks the user to
                        // sign up first and nothing opens.
                        if (Constants.CurrentUser == null) {
                            dialogCreator.showToast(ActivityBase.this, getString(R.string.first_signUp), setting);
                            return;
                        }

                        startOrderActivity(itemGroup);
                    }
                });
            }
        }

        actionBar.setLogoCenter(dbImage.getImageName(setting.RecordID, "IconLogo"));
    }

    /**
     * Builds the same bar as configActionBar but from parentGroup, always shows its name as the
     * description, and never adds the order button. Outside the order list, a search button with
     * the shopping icon opens search in ordering mode with the filter set to "None".
     */
    public void configOrderActionBar(boolean isOrderList) {

        View decorView = getWindow().getDecorView();
        decorView.setBackgroundColor(Constants.parseColor(getResources(), setting.MainBackgroundColor, false));

        actionBar.setSetting(setting, parentGroup.BackgroundColor, parentGroup.TextColor, true);

        actionBar.setBackAction(R.drawable.ic_arrow_back, null, null);

        TransactionImage dbImage = new TransactionImage(this);

        if (TextUtils.isEmpty(launcherItem.Name))
            launcherItem.Name = "";

        actionBar.setTitle(launcherItem.Name);

        if (TextUtils.isEmpty(parentGroup.Name))
            parentGroup.Name = "";

        actionBar.setDescription(parentGroup.Name);

        actionBar.setHomeAction(0, dbImage.getImageName(setting.RecordID, "IconLogo"), dbImage.getImageName(launcherItem.RecordID, Constants.ImageType.Icon.name()), null);
        actionBar.setLogoCenter(dbImage.getImageName(setting.RecordID, "IconLogo"));

        if (!isOrderList) {
            actionBar.setSearchAction(null, R.drawable.ic_shopped, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ActivityBase.this, ActivitySearchItem.class);
                    intent.putExtra("HomeImage", homeImage);
                    intent.putExtra("ItemGroup", parentGroup);
                    intent.putExtra("LauncherItem", launcherItem);
                    intent.putExtra("Filter", "None");
                    intent.putExtra("IsOrdering", true);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Opens the order detail screen for one group in non-list mode, passing the setting along with
     * the group and launcher item.
     */
    private void startOrderActivity(ItemGroup itemGroup) {

        Intent intent = new Intent(this, ActivityOrderDetail.class);
        intent.putExtra("HomeImage", homeImage);
        intent.putExtra("ItemGroup", itemGroup);
        intent.putExtra("LauncherItem", launcherItem);
        intent.putExtra("Setting", setting);
        intent.putExtra("IsOrderList", false);
        startActivity(intent);
    }
}
