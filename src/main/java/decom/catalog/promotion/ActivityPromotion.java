/*
 * Fills the club container with one fragment chosen by launcherType and paints the club layout in
 * the setting's main background color when it is created. Both invoice cases use
 * FragmentInvoiceOrder and are told apart by the IsInvoiceDetail flag. The promotion case shows
 * FragmentPromotion. Every case passes the setting under the key Setting.
 */
package decom.catalog.promotion;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import decom.catalog.R;
import decom.catalog.invoice.FragmentInvoiceOrder;
import decom.catalog.launcher.ActivityClub;
import decom.catalog.util.Constants;

public class ActivityPromotion extends ActivityClub {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        relative_club.setBackgroundColor(Constants.parseColor(getBaseContext().getResources(), setting.MainBackgroundColor, true));
    }

    @Override
    public void startFragment() {
        try {
            Bundle b = new Bundle();

            // Only these three launcher types add a fragment. The switch has no default, so any
            // other value leaves the container unchanged.
            switch (launcherType) {
                case "InvoiceDetail":
                    FragmentInvoiceOrder fragmentInvoiceDetail = new FragmentInvoiceOrder();
                    b.putSerializable("Setting", setting);
                    // Only the detail case also passes the current invoice. The list case below
                    // passes the flag as false and no invoice.
                    b.putSerializable("Invoice", invoice);
                    b.putBoolean("IsInvoiceDetail", true);
                    fragmentInvoiceDetail.setArguments(b);
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.layout_container_club, fragmentInvoiceDetail);
                    fragmentTransaction.commit();
                    break;
                case "Invoice":
                    actionBar.setTitle(getString(R.string.my_purchases));
                    FragmentInvoiceOrder frag = new FragmentInvoiceOrder();
                    b.putSerializable("Setting", setting);
                    b.putBoolean("IsInvoiceDetail", false);
                    frag.setArguments(b);
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.replace(R.id.layout_container_club, frag);
                    ft.commit();
                    break;
                case "Promotion":
                    FragmentPromotion f = new FragmentPromotion();
                    b.putSerializable("Setting", setting);
                    f.setArguments(b);
                    // This case begins its transaction on the inherited fm field, while the other
                    // two cases call getSupportFragmentManager.
                    FragmentTransaction transaction = this.fm.beginTransaction();
                    transaction.replace(R.id.layout_container_club, f);
                    transaction.commit();
            }
        } catch (Exception e) {
            // An exception from building or committing a transaction is not rethrown. It is only
            // recorded by setting transactionCommitError.
            transactionCommitError = true;
        }
    }

    @Override
    public void error() {

    }
}
