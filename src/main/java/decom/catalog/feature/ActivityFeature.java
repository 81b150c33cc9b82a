/*
 * Hosts a FragmentFeatureView for one item. onCreate reads the Setting, Item, ItemGroup and
 * OrderID extras from the launching intent. startFragment then passes Setting, Item and OrderID to
 * a new fragment in a Bundle.
 */
package decom.catalog.feature;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import decom.catalog.R;
import decom.catalog.launcher.ActivityBase;
import decom.catalog.model.Item;
import decom.catalog.model.ItemGroup;
import decom.catalog.model.Setting;

public class ActivityFeature extends ActivityBase {

	private Item item;
	private String orderID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feature);

		Intent intent = getIntent();
		// setting and parentGroup are fields inherited from ActivityBase. A missing extra leaves
		// them null.
		setting = (Setting) intent.getSerializableExtra("Setting");
		item = (Item) intent.getSerializableExtra("Item");
		parentGroup = (ItemGroup) intent.getSerializableExtra("ItemGroup");
		orderID = intent.getStringExtra("OrderID");
		startFragment();
	}

	private void startFragment() {

		Bundle bundle = new Bundle();
		bundle.putSerializable("Setting", setting);
		bundle.putSerializable("Item", item);
		bundle.putString("OrderID", orderID);

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		FragmentFeatureView fs = new FragmentFeatureView();
		fs.setArguments(bundle);
		// replace removes any fragment already in the container. When the activity is recreated,
		// the restored fragment is replaced by a fresh one built from the intent.
		ft.replace(R.id.layout_feature_container, fs);
		ft.commit();
	}
}
