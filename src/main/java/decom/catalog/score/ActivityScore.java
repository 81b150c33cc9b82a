/*
 * Shows the user's score screen. startFragment puts a FragmentScore in the club container and adds
 * two action bar buttons, and both buttons open ActivityAllOffer. The left coin button sets
 * "IsAllOffer" to ask for the full offer list. The right button passes the setting and the
 * used-offer title, so ActivityAllOffer shows the user's used offers under that title. Both
 * buttons forward the inherited home image, parent group and launcher item.
 */
package decom.catalog.score;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import decom.catalog.R;
import decom.catalog.launcher.ActivityClub;
import decom.catalog.util.ErrorType;

public class ActivityScore extends ActivityClub {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void startFragment(){
        try{
            actionBar.setLeftAction(R.drawable.ic_coin, null, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ActivityScore.this, ActivityAllOffer.class);
                    intent.putExtra("IsAllOffer", true);
                    intent.putExtra("HomeImage", homeImage);
                    intent.putExtra("ItemGroup", parentGroup);
                    intent.putExtra("LauncherItem", launcherItem);
                    startActivity(intent);
                }
            });

            actionBar.setRightAction(R.drawable.ic_earn, null, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ActivityScore.this, ActivityAllOffer.class);
                    intent.putExtra("Setting", setting);
                    intent.putExtra("HomeImage", homeImage);
                    intent.putExtra("TitleName", res.getString(R.string.used_offer));
                    intent.putExtra("ItemGroup", parentGroup);
                    intent.putExtra("LauncherItem", launcherItem);
                    startActivity(intent);
                }
            });

            // The score fragment is created without any arguments.
            FragmentScore f = new FragmentScore();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.layout_container_club, f);
            transaction.commit();
        }
        catch (Exception e){
            transactionCommitError = true;
        }
    }

    @Override
    public void error() {

    }

    @Override
    public void setErrorCode(ErrorType errorType) {

    }
}
