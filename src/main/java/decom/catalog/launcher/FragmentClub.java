/*
 * A base fragment for paged lists shown in a RecyclerView, with a small loading strip.
 * onCreateView inflates the layout and reads Setting, Invoice, two flags and LanguageID from the
 * arguments, falling back to the stored Setting when none is passed. It then applies theme colors,
 * installs a scroll listener that pages, and requests the first page with getList(0, false).
 * Subclasses implement getList and call showLoading and dismissLoading around their requests; the
 * public fields are the state they share with this class.
 */
package decom.catalog.launcher;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import decom.catalog.R;
import decom.catalog.branch.FragmentErrorListener;
import decom.catalog.model.Invoice;
import decom.catalog.model.Setting;
import decom.catalog.transaction.ServerTransaction;
import decom.catalog.transaction.TransactionSetting;
import decom.catalog.util.Constants;
import decom.catalog.widget.DecomLoadingLayout;
import decom.catalog.widget.DecomRotateLoading;
import decom.catalog.widget.DecomTextView;
import decom.catalog.widget.DividerItemDecoration;

public abstract class FragmentClub extends Fragment implements FragmentErrorListener {

    public RecyclerView recycleView;
    public View layoutLoadingSmall;
    public ServerTransaction serverTransaction;
    public Setting setting;
    public DecomTextView totalGift;
    public boolean takeInProgress;
    public boolean isEndOFList;
    public int seed = 50;
    public Invoice invoice;
    public boolean isInvoiceDetail;
    public boolean isAllOffer;
    public String LanguageID;
    public DecomLoadingLayout loadingLayout;
    public DecomRotateLoading rotateLoading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        serverTransaction = new ServerTransaction();
        View view = inflater.inflate(R.layout.fragment_club, container, false);

        layoutLoadingSmall = view.findViewById(R.id.layout_loading);
        loadingLayout = (DecomLoadingLayout) view.findViewById(R.id.loadingLayout);
        rotateLoading = (DecomRotateLoading) view.findViewById(R.id.rotate_loading);
        recycleView = (RecyclerView) view.findViewById(R.id.recyclerView);
        totalGift = (DecomTextView) view.findViewById(R.id.totalGift);


        final Bundle b = getArguments();
        if (b != null) {
            setting = (Setting) b.getSerializable("Setting");
            invoice = (Invoice) b.getSerializable("Invoice");
            isInvoiceDetail = b.getBoolean("IsInvoiceDetail", false);
            isAllOffer = b.getBoolean("IsAllOffer", false);
            LanguageID = b.getString("LanguageID");
        }

        // The stored Setting covers missing arguments or a missing Setting entry, since every
        // color call below dereferences it.
        if (setting == null) {
            TransactionSetting dbSetting = new TransactionSetting(getActivity());
            setting = dbSetting.getSetting();
        }


        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());

        layoutLoadingSmall.setBackgroundColor(Constants.parseColor(getActivity().getResources(), setting.MainBackgroundColor, true));
        rotateLoading.setColor(Constants.parseColor(getActivity().getResources(), setting.ActionBarForeColor, true));

        recycleView.setLayoutManager(mLayoutManager);
        recycleView.addItemDecoration(new DividerItemDecoration(getResources(), "Bottom", 0));

        recycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                // Only downward scrolls are checked, so scrolling back up never triggers a load.
                if (dy > 0) {
                    final int visibleItemCount = mLayoutManager.getChildCount();
                    final int totalItemCount = mLayoutManager.getItemCount();
                    final int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

                    // load the next page when nearing the end of the list
                    if ((firstVisibleItem + visibleItemCount + 10) > totalItemCount && !takeInProgress && !isEndOFList) {
                        // This skips the moment when the layout has no laid-out children yet.
                        if (!(firstVisibleItem == 0 && visibleItemCount == 0)) {
                            takeInProgress = true;
                            getList(totalItemCount, true);
                        }
                    }
                }
            }
        });

        view.setBackgroundColor(Constants.parseColor(getResources(), setting.MainBackgroundColor, true));
        rotateLoading.setColor(Constants.parseColor(getResources(), setting.BaseTextColor, false));

        loadingLayout.setSetting(setting);

        // The first page loads at once from offset 0, and isScroll false tells getList the request
        // did not come from scrolling.
        getList(0, false);
        return view;
    }

    public abstract void getList(int offset, boolean isScroll);

    /**
     * Stops the spinner only if it is running, then hides the strip and plays a slide-out
     * animation; showLoading does the reverse.
     */
    public void dismissLoading() {
        if (rotateLoading.isStart())
            rotateLoading.stop();

        layoutLoadingSmall.setVisibility(View.INVISIBLE);
        layoutLoadingSmall.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom));
    }

    public void showLoading() {
        layoutLoadingSmall.setVisibility(View.VISIBLE);
        if (!rotateLoading.isStart())
            rotateLoading.start();
        layoutLoadingSmall.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_button));
    }
}
