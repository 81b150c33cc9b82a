/*
 * Hosts a single FragmentAllOffer in the club container, passing it the inherited setting and
 * all-offer flag as arguments. A caller can also replace the action bar title through the
 * "TitleName" extra.
 */
package decom.catalog.score;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import decom.catalog.R;
import decom.catalog.launcher.ActivityClub;

public class ActivityAllOffer extends ActivityClub {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The used-offer screen is titled by its caller instead of by the launcher item.
        if (getIntent().hasExtra("TitleName"))
            actionBar.setTitle(getIntent().getStringExtra("TitleName"));
    }

    @Override
    public void startFragment() {
        FragmentAllOffer f = new FragmentAllOffer();

        Bundle bundle = new Bundle();
        bundle.putSerializable("Setting", setting);
        bundle.putBoolean("IsAllOffer", isAllOffer);
        f.setArguments(bundle);

        // The replace call means that a repeated startFragment leaves only one fragment in the
        // container.
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.layout_container_club, f);
        transaction.commit();
    }

    @Override
    public void error() {

    }
}
