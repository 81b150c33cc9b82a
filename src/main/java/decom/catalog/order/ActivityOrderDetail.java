/*
 * Hosts the shopping-cart and purchase-list screens in the container R.id.linearOrder, choosing
 * between them from the IsOrderList intent extra. In cart mode a three-button toolbar opens the
 * purchase list as a new instance of this activity, or item searches filtered to favorites or
 * spatial items. In list mode the toolbar is hidden. Detail and error fragments replace the list,
 * and onBackPressed, retry and onResume rebuild the list fragment through startFragment.
 */
package decom.catalog.order;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import decom.catalog.R;
import decom.catalog.branch.FragmentErrorListener;
import decom.catalog.feature.FragmentFeatureShoppedDetail;
import decom.catalog.feature.FragmentFeatureView;
import decom.catalog.item.ActivitySearchItem;
import decom.catalog.launcher.ActivityBase;
import decom.catalog.launcher.ActivityLauncher;
import decom.catalog.launcher.FragmentError;
import decom.catalog.model.ItemGroup;
import decom.catalog.model.LauncherItem;
import decom.catalog.model.Setting;
import decom.catalog.transaction.TransactionSetting;
import decom.catalog.util.Constants;
import decom.catalog.util.ErrorType;
import decom.catalog.widget.DecomActionBar;
import decom.catalog.widget.DecomTextView;

import java.util.Locale;

public class ActivityOrderDetail extends ActivityBase implements FragmentErrorListener {
    private FragmentManager fm;
    private Resources res;
    private FragmentTransaction transaction;

    private DecomTextView textLeft, textCenter, textRight;
    private View toolBar;
    /**
     * Set when the error fragment could not be committed; onResume clears it and calls retry.
     */
    private boolean transactionCommitError = false;
    /**
     * All three toolbar launches share this one request code.
     */
    private int requestCode = 1;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Applies the locale from getLocale to the application's resources before the layout
            // is inflated.
            Configuration config = new Configuration();
            config.locale = getLocale();
            getApplicationContext().getResources().updateConfiguration(config, null);
            // The status bar color needs API 21 and runs only when
            // ActivityLauncher.dbAgentLanguage is set. Any failure in this block is ignored and
            // leaves the default colors.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && ActivityLauncher.dbAgentLanguage != null) {
                TransactionSetting dbSetting = new TransactionSetting(ActivityOrderDetail.this);
                Setting setting = dbSetting.getSetting();
                getWindow().setStatusBarColor(Constants.parseColor(getResources(), setting.StatusBarColor, true));
            }
        } catch (Exception ex) {
        }


        setContentView(R.layout.activity_order);
        actionBar = (DecomActionBar) findViewById(R.id.actionbar);
        toolBar = findViewById(R.id.toolBarOrder);
        textLeft = (DecomTextView) toolBar.findViewById(R.id.toolbarTextLeft);
        textCenter = (DecomTextView) toolBar.findViewById(R.id.toolbarTextCenter);
        textRight = (DecomTextView) toolBar.findViewById(R.id.toolbarTextRight);

        // These fields come from ActivityBase and must be filled before startFragment, which
        // passes parentGroup to the fragment and, in cart mode, reads setting in setToolBar.
        parentGroup = (ItemGroup) getIntent().getSerializableExtra("ItemGroup");
        homeImage = getIntent().getStringExtra("HomeImage");
        setting = (Setting) getIntent().getSerializableExtra("Setting");
        launcherItem = (LauncherItem) getIntent().getSerializableExtra("LauncherItem");
        boolean isOrderList = getIntent().getBooleanExtra("IsOrderList", false);

        fm = getSupportFragmentManager();
        res = getBaseContext().getResources();
        transaction = fm.beginTransaction();
        // fm and res must be assigned before this call, since startFragment and setToolBar use
        // both.
        startFragment(isOrderList);

        // Opens a new instance of this activity in purchase-list mode, forwarding the same extras.
        textLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ActivityOrderDetail.this, ActivityOrderDetail.class);
                i.putExtra("HomeImage", homeImage);
                i.putExtra("ItemGroup", parentGroup);
                i.putExtra("LauncherItem", launcherItem);
                i.putExtra("Setting", setting);
                i.putExtra("IsOrderList", true);
                startActivityForResult(i, requestCode);
            }
        });

        // Differs from the right button only in the Filter extra: "Favorites" here, "Spatial"
        // there. Neither search receives the Setting extra.
        textCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                Intent i = new Intent(ActivityOrderDetail.this, ActivitySearchItem.class);
                i.putExtra("ItemGroup", parentGroup);
                i.putExtra("HomeImage", homeImage);
                i.putExtra("LauncherItem", launcherItem);
                i.putExtra("Filter", "Favorites");
                i.putExtra("IsOrdering", true);
                startActivityForResult(i, requestCode);
            }
        });

        textRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                Intent i = new Intent(ActivityOrderDetail.this, ActivitySearchItem.class);
                i.putExtra("ItemGroup", parentGroup);
                i.putExtra("HomeImage", homeImage);
                i.putExtra("LauncherItem", launcherItem);
                i.putExtra("Filter", "Spatial");
                i.putExtra("IsOrdering", true);
                startActivityForResult(i, requestCode);
            }
        });

    }

    /**
     * Labels are always set, but colors only when ActionBarBackColor is non-empty. The bar gets
     * ActionBarBackColor at alpha 1.0, the texts the same color through parseColor's false
     * variant, and each text a rounded ActionBarForeColor background.
     */
    private void setToolBar() {
        toolBar.setVisibility(View.VISIBLE);
        textCenter.setText(res.getString(R.string.favorite));
        textRight.setText(res.getString(R.string.item_spatial));
        textLeft.setText(res.getString(R.string.my_purchases));
        if (!TextUtils.isEmpty(setting.ActionBarBackColor)) {
            int backColor = Constants.parseColor(res, setting.ActionBarBackColor, true);
            toolBar.setBackgroundColor(Constants.adjustAlpha(backColor, 1.0f));
            textCenter.setTextColor(Constants.parseColor(res, setting.ActionBarBackColor, false));
            textLeft.setTextColor(Constants.parseColor(res, setting.ActionBarBackColor, false));
            textRight.setTextColor(Constants.parseColor(res, setting.ActionBarBackColor, false));
            createBackground(textCenter, setting.ActionBarForeColor);
            createBackground(textLeft, setting.ActionBarForeColor);
            createBackground(textRight, setting.ActionBarForeColor);
        }
    }


    /**
     * false shows the cart toolbar; true hides it. Either way a new FragmentShoppingCards,
     * carrying the flag in its arguments, replaces the container content without being added to
     * the back stack.
     */
    private void startFragment(boolean isOrderList) {
        if (!isOrderList) {
            configOrderActionBar(isOrderList);
            setToolBar();
        } else {
            configOrderActionBar(isOrderList);
            toolBar.setVisibility(View.GONE);
        }

        FragmentShoppingCards f = new FragmentShoppingCards();
        Bundle bundle = new Bundle();
        bundle.putSerializable("ItemGroup", parentGroup);
        bundle.putBoolean("IsOrderList", isOrderList);
        f.setArguments(bundle);
        transaction = fm.beginTransaction();
        transaction.replace(R.id.linearOrder, f).commit();

    }


    /**
     * super runs first in every case, popping the back stack. Then from the feature detail the cart
     * is restored, and from the shopped detail the purchase list.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        FragmentFeatureView f = (FragmentFeatureView) getSupportFragmentManager().findFragmentByTag("FeatureOrderDetail");
        FragmentFeatureShoppedDetail fShoped = (FragmentFeatureShoppedDetail) getSupportFragmentManager().findFragmentByTag("FeatureShoppedDetail");
        if (f != null && f.isVisible()) {
            startFragment(false);
        } else if (fShoped != null && fShoped.isVisible()) {
            startFragment(true);
        }
    }

    private Locale getLocale() {
        Locale locale;
        // Falls back to "fa" when there is no current language or its code is empty.
        if (Constants.CurrentLanguage == null || TextUtils.isEmpty(Constants.CurrentLanguage.LanguageCode)) {
            locale = new Locale("fa");
        } else {
            locale = new Locale(Constants.CurrentLanguage.LanguageCode);
        }
        // setDefault changes the default locale for the whole process, not just this activity.
        Locale.setDefault(locale);
        return locale;
    }

    private void createBackground(View convertView, String color) {
        // Half the text height gives pill-shaped ends: a height of 40 px yields a radius of 20.
        float cornerRadius = res.getDimension(R.dimen.toolbar_text_height) / 2;
        // In Stroke mode the normal and pressed states get the same stroke and fill in the given
        // color. Otherwise a gradient built from that color three times follows
        // HomeRowOrientation.
        if (TextUtils.equals(setting.ColorCombination, Constants.ColorCombination.Stroke.name())) {
            GradientDrawable drawableNormal = new GradientDrawable();
            drawableNormal.setStroke(res.getDimensionPixelSize(R.dimen.strokeSize), Constants.parseColor(res, color, true));
            drawableNormal.setColor(Constants.parseColor(res, color, true));
            drawableNormal.setCornerRadius(cornerRadius);
            GradientDrawable drawablePressed = new GradientDrawable();
            drawablePressed.setStroke(res.getDimensionPixelSize(R.dimen.strokeSize), Constants.parseColor(res, color, true));
            drawablePressed.setColor(Constants.parseColor(res, color, true));
            drawablePressed.setCornerRadius(cornerRadius);
            StateListDrawable listDrawable = new StateListDrawable();
            listDrawable.addState(new int[]{android.R.attr.state_pressed}, drawablePressed);
            listDrawable.addState(new int[]{-android.R.attr.state_pressed}, drawableNormal);
            convertView.setBackgroundDrawable(listDrawable);
        } else {
            convertView.setBackgroundDrawable(Constants.setGradientDrawable(res, color, color, color, setting.HomeRowOrientation, cornerRadius));
        }
    }

    /**
     * Reached from onResume after a failed commit and through FragmentErrorListener; it always
     * rebuilds the purchase-list mode, never the cart.
     */
    @Override
    public void retry() {
        startFragment(true);
    }

    @Override
    public void error() {

    }

    /**
     * The tag "FeatureShoppedDetail" is the one onBackPressed looks up to return to the purchase
     * list.
     */
    public void startDetail(String recordID) {

        FragmentFeatureShoppedDetail f = new FragmentFeatureShoppedDetail();
        Bundle b = new Bundle();
        b.putString("RecordID", recordID);
        f.setArguments(b);
        transaction = fm.beginTransaction();
        transaction.remove((FragmentShoppingCards) getSupportFragmentManager().findFragmentByTag("OrderDetail"));
        transaction.replace(R.id.linearOrder, f, "FeatureShoppedDetail");
        transaction.commit();
    }

    @Override
    public void setErrorCode(ErrorType errorCode) {
        try {
            FragmentError f = new FragmentError();
            FragmentTransaction transaction = fm.beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putSerializable("Setting", setting);
            f.setArguments(bundle);
            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
            transaction.replace(R.id.linearOrder, f);
            transaction.commit();
        } catch (Exception ex) {
            transactionCommitError = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked after super.onResume, when fragment commits are allowed again.
        if (transactionCommitError) {
            transactionCommitError = false;
            retry();
        }
    }

}
