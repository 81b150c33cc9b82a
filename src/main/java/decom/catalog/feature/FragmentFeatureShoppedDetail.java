/*
 * Shows the lines of one order, loaded from the server in pages of SEED lines and listed through
 * AdapterFeatureShopped. onCreateView reads the "RecordID" argument, applies colours from the
 * stored Setting and requests the first page. A scroll listener requests later pages as the user
 * nears the end. Responses are parsed with Gson: the first page creates the adapter, and later
 * pages are appended. takeInProgress and isEndOFList are shared by the scroll listener and the
 * response handler; they keep scroll-triggered requests from overlapping and stop paging once a
 * short page arrives.
 */
package decom.catalog.feature;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import decom.catalog.R;
import decom.catalog.branch.FragmentErrorListener;
import decom.catalog.model.MyOrderDetail;
import decom.catalog.model.Setting;
import decom.catalog.transaction.ServerTransaction;
import decom.catalog.transaction.TransactionSetting;
import decom.catalog.util.Constants;
import decom.catalog.util.ErrorType;
import decom.catalog.widget.DecomRotateLoading;
import decom.catalog.widget.DividerItemDecoration;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FragmentFeatureShoppedDetail extends Fragment {

    /**
     * Page size sent as "Seed"; a page with fewer lines than this is taken as the last one.
     */
    private static final int SEED = 50;
    private View layoutLoadingSmall;
    private RecyclerView recyclerView_feature_shopped;
    private DecomRotateLoading rotateLoading;
    private Setting setting;
    private ServerTransaction serverTransaction;
    private AdapterFeatureShopped adapterFeatureShopped;
    /**
     * True from when the scroll listener asks for a page until that page is appended or the
     * request fails.
     */
    private boolean takeInProgress;
    private String orderRecordID;
    /**
     * Set once a page shorter than SEED arrives; no further pages are requested after that.
     */
    private boolean isEndOFList;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shopping_feature_order, null, false);
        serverTransaction = new ServerTransaction();
        TransactionSetting dbSetting = new TransactionSetting(getContext());
        setting = dbSetting.getSetting();
        orderRecordID = getArguments().getString("RecordID", null);
        recyclerView_feature_shopped = (RecyclerView) view.findViewById(R.id.recyclerView_feature_shopped);
        layoutLoadingSmall = view.findViewById(R.id.layout_loading);
        rotateLoading = (DecomRotateLoading) view.findViewById(R.id.rotate_loading);
        DecomRotateLoading rotateLoading1 = (DecomRotateLoading) view.findViewById(R.id.rotate_loading1);
        LinearLayout layout_loading1 = (LinearLayout) view.findViewById(R.id.layout_loading1);
        rotateLoading1.setColor(Constants.parseColor(getActivity().getResources(), setting.ActionBarBackColor, true));
        layoutLoadingSmall.setBackgroundColor(Constants.parseColor(getActivity().getResources(), setting.MainBackgroundColor, true));
        rotateLoading.setColor(Constants.parseColor(getActivity().getResources(), setting.ActionBarForeColor, true));
        // The second loading view is hidden from the start; only layoutLoadingSmall with
        // rotateLoading is shown, and only for later pages.
        layout_loading1.setVisibility(View.GONE);
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView_feature_shopped.setLayoutManager(mLayoutManager);
        recyclerView_feature_shopped.addItemDecoration(new DividerItemDecoration(getResources(), "Bottom", 0));
        recyclerView_feature_shopped.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) //check for scroll down
                {
                    int visibleItemCount = mLayoutManager.getChildCount();
                    int totalItemCount = mLayoutManager.getItemCount();
                    int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
                    // Loads when fewer than ten rows remain below the visible ones. For example,
                    // with first visible 35, 8 visible and 50 rows in total: 35+8+10 = 53 > 50.
                    if ((firstVisibleItem + visibleItemCount + 10) > totalItemCount && !takeInProgress && !isEndOFList
                            && (firstVisibleItem != 0 || visibleItemCount != 0)) {
                        // This is set before the request so further scroll events do not start
                        // duplicates. It is cleared when a later page is appended or fails to come.
                        takeInProgress = true;

                        // The next page starts after the lines already loaded; expanded features
                        // are rows of the list too, so they are not counted.
                        getOrderDetail(orderRecordID, adapterFeatureShopped.getParentItemList().size(), true);

                    }
                }
            }
        });
        // The first page starts at 0 and shows no loading bar; Index 0 later tells the response
        // handler to build the adapter.
        getOrderDetail(orderRecordID, 0, false);
        return view;
    }


    /**
     * Index is the number of lines already loaded and is sent as "From". isTake marks a
     * scroll-triggered request, which shows the loading bar.
     */
    private void getOrderDetail(String orderID, final int Index, final boolean isTake) {
        if (isTake) {
            showLoading();
        }

        Map<String, String> params = new HashMap<>();
        params.put("CompanyID", Constants.CompanyID);
        params.put("LanguageID", Constants.CurrentLanguage.LanguageID);
        params.put("OrderID", orderID);
        params.put("From", "" + Index);
        params.put("Seed", "" + SEED);
        serverTransaction.request(1, "getOrderList", Constants.CurrentLanguage.ServerAddress, "Order_GetOrderDetail", params, new ServerTransaction.OnResponseListener() {
            @Override
            public void onResponse(String response) {
                // The response can arrive after the fragment has left its activity; it is dropped
                // in that case.
                if (getActivity() == null) return;
                dismissLoading();
                try {
                    Type listType = new TypeToken<ArrayList<MyOrderDetail>>() {
                    }.getType();
                    Gson gson = new Gson();
                    ArrayList<MyOrderDetail> list = gson.fromJson(response, listType);
                    if (list != null) {
                        // Example: a first page of 50 lines builds the adapter. A later request
                        // with From 50 that returns 20 lines appends them, and since 20 is fewer
                        // than 50, paging ends.
                        if (Index == 0) {
                            adapterFeatureShopped = new AdapterFeatureShopped(getContext(), list, setting);
                            recyclerView_feature_shopped.setAdapter(adapterFeatureShopped);
                        } else {
                            adapterFeatureShopped.addAll(list);
                            takeInProgress = false;
                        }
                        if (list.size() < SEED) {
                            isEndOFList = true;
                        }
                    }
                } catch (Exception e) {
                    // A response that Gson cannot parse is reported the same way as a failed
                    // request.
                    exceptionMessage();


                }
            }

            @Override
            public void onErrorResponse(String error) {
                // Cleared so that a later scroll can request the same page again.
                takeInProgress = false;
                exceptionMessage();

            }
        });
    }

    /**
     * Hides the loading bar and, when the activity implements FragmentErrorListener, passes it
     * ErrorType.Promotion_Fragment; otherwise the failure shows no message.
     */
    private void exceptionMessage() {
        if (getActivity() == null) return;
        dismissLoading();
        if (getActivity() instanceof FragmentErrorListener) {
            ((FragmentErrorListener) getActivity()).setErrorCode(ErrorType.Promotion_Fragment);
        }


    }

    @Override
    public void onResume() {
        super.onResume();
    }


    private void dismissLoading() {
        if (rotateLoading.isStart()) {
            rotateLoading.stop();
        }
        // INVISIBLE keeps the bar's space in the layout.
        layoutLoadingSmall.setVisibility(View.INVISIBLE);
    }

    private void showLoading() {
        layoutLoadingSmall.setVisibility(View.VISIBLE);
        if (!rotateLoading.isStart()) {
            rotateLoading.start();
        }
        // The slide-in animation plays on every call, even if the bar was already visible.
        layoutLoadingSmall.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_button));
    }
}
