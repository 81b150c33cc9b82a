/*
 * Shows the Wi-Fi help page: seven text views take the first seven entries of the wifi_help string
 * array, all in the stored base text color. It reads the same HomeImage, ItemGroup and
 * LauncherItem extras that ActivityWiFi puts on its intent, and it sets up the action bar from the
 * group.
 */
package decom.catalog.wifi;

import android.os.Bundle;

import decom.catalog.R;
import decom.catalog.launcher.ActivityBase;
import decom.catalog.model.ItemGroup;
import decom.catalog.model.LauncherItem;
import decom.catalog.model.Setting;
import decom.catalog.transaction.TransactionSetting;
import decom.catalog.util.Constants;
import decom.catalog.widget.DecomActionBar;
import decom.catalog.widget.DecomTextView;

public class ActivityWifiHelp extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_help);

        this.homeImage = getIntent().getStringExtra("HomeImage");
        this.parentGroup = (ItemGroup) getIntent().getSerializableExtra("ItemGroup");
        this.launcherItem = (LauncherItem) getIntent().getSerializableExtra("LauncherItem");

        this.actionBar = (DecomActionBar) findViewById(R.id.actionbar);

        // The array needs at least seven entries; with fewer, list[6] or an earlier index throws.
        String[] list = getResources().getStringArray(R.array.wifi_help);

        TransactionSetting dbSetting = new TransactionSetting(this);
        // Settings are read again into a local that shadows the inherited setting field; the
        // colors below use this copy.
        Setting setting = dbSetting.getSetting();

        DecomTextView text0 = (DecomTextView) findViewById(R.id.text0);
        DecomTextView text1 = (DecomTextView) findViewById(R.id.text1);
        DecomTextView text2 = (DecomTextView) findViewById(R.id.text2);
        DecomTextView text3 = (DecomTextView) findViewById(R.id.text3);
        DecomTextView text4 = (DecomTextView) findViewById(R.id.text4);
        DecomTextView text5 = (DecomTextView) findViewById(R.id.text5);
        DecomTextView text6 = (DecomTextView) findViewById(R.id.text6);

        // Uses parentGroup, so the extras must be read first.
        configActionBar(parentGroup, false, false, false);

        text0.setTextColor(Constants.parseColor(this.getResources(), setting.BaseTextColor, false));
        text1.setTextColor(Constants.parseColor(this.getResources(), setting.BaseTextColor, false));
        text2.setTextColor(Constants.parseColor(this.getResources(), setting.BaseTextColor, false));
        text3.setTextColor(Constants.parseColor(this.getResources(), setting.BaseTextColor, false));
        text4.setTextColor(Constants.parseColor(this.getResources(), setting.BaseTextColor, false));
        text5.setTextColor(Constants.parseColor(this.getResources(), setting.BaseTextColor, false));
        text6.setTextColor(Constants.parseColor(this.getResources(), setting.BaseTextColor, false));

        // Entry i goes to text view i, so reordering the array reorders the page.
        text0.setText(list[0]);
        text1.setText(list[1]);
        text2.setText(list[2]);
        text3.setText(list[3]);
        text4.setText(list[4]);
        text5.setText(list[5]);
        text6.setText(list[6]);
    }
}
