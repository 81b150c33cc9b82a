/*
 * Loads and shows the signed-in family account's scores, and then a paged list of offers below
 * them. onCreateView colors the views from a Setting and calls getMyScore. If that returns at
 * least one score, the scores go into a horizontal list and getGiftList(0, false) fills the
 * vertical offer list. Scrolling down asks for further pages through getGiftList(offset, true).
 * The fields haveMyScore, takeInProgress and isEndOFList are shared across the callbacks. They
 * decide which request the retry button repeats and whether scrolling may ask for another page.
 */
package decom.catalog.score;

import android.annotation.TargetApi;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import decom.catalog.R;
import decom.catalog.branch.FragmentErrorListener;
import decom.catalog.model.Offer;
import decom.catalog.model.Score;
import decom.catalog.model.Setting;
import decom.catalog.transaction.ServerTransaction;
import decom.catalog.transaction.TransactionSetting;
import decom.catalog.util.Constants;
import decom.catalog.util.ErrorType;
import decom.catalog.widget.DecomRotateLoading;
import decom.catalog.widget.DecomTextView;
import decom.catalog.widget.DividerItemDecoration;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FragmentScore extends Fragment implements FragmentErrorListener {

    private ServerTransaction serverTransaction;
    private DecomRotateLoading rotateLoading;
    private RecyclerView recyclerViewScore;
    private View layoutMyScore;
    private DecomTextView labelNoScore;
    private AdapterMyScore adapterMyScore;
    private DecomTextView labelMyGift;
    private DecomTextView noGift;
    private RelativeLayout relativeError;
    /**
     * Set once a page comes back with fewer offers than seed; after that, scrolling asks for no
     * more pages.
     */
    private boolean isEndOFList = false;
    /**
     * True while a scroll-triggered page request is pending, so only one request runs at a time.
     * It is cleared when an offer request ends, whatever its result.
     */
    private boolean takeInProgress;
    /**
     * Page size sent as the Seed parameter; a page of, say, 32 offers is below 50 and marks the
     * end of the list.
     */
    private int seed = 50;
    /**
     * Becomes true once getMyScore returns a non-empty list; it tells retry to reload offers
     * instead of scores, and tells exceptionMessage to keep the gift label.
     */
    private boolean haveMyScore = false;
    private RecyclerView recyclerViewMyScore;
    /**
     * Colors for every view on this screen; it must be set before any parseColor call below.
     */
    private Setting setting;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_score, container, false);
        // A Setting passed in the arguments under the key "Setting" takes priority; without
        // arguments it is read from local storage through TransactionSetting.
        Bundle bundle = getArguments();
        if (bundle != null) {
            setting = (Setting) bundle.getSerializable("Setting");
        } else {
            TransactionSetting dbSetting = new TransactionSetting(getActivity());
            setting = dbSetting.getSetting();
        }

        layoutMyScore = view.findViewById(R.id.layoutMyScore);
        rotateLoading = (DecomRotateLoading) view.findViewById(R.id.rotate_loading_score);
        labelNoScore = (DecomTextView) view.findViewById(R.id.labelNoScore);
        labelMyGift = (DecomTextView) view.findViewById(R.id.labelMyGift);
        noGift = (DecomTextView) view.findViewById(R.id.noGift);
        recyclerViewScore = (RecyclerView) view.findViewById(R.id.recyclerView_score);
        recyclerViewMyScore = (RecyclerView) view.findViewById(R.id.recyclerViewMyScore);

        relativeError = (RelativeLayout) view.findViewById(R.id.relative_error);
        ImageView imageViewError = (ImageView) view.findViewById(R.id.imageViewError_error);
        DecomTextView textViewError = (DecomTextView) view.findViewById(R.id.textViewError_error);
        DecomTextView txt_retry = (DecomTextView) view.findViewById(R.id.txt_retry_error);
        // Retry hides the error panel and repeats the stage that failed: the first offer page if
        // scores were already loaded, otherwise the score request.
        txt_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                relativeError.setVisibility(View.INVISIBLE);
                showLoading();
                if (haveMyScore) {
                    getGiftList(0, false);
                } else {
                    getMyScore();
                }
            }
        });

        serverTransaction = new ServerTransaction();
        // Kept final because the scroll listener reads its child and item counts to decide when to
        // load the next page.
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,
                false);

        // Reverse layout puts the first score at the right end of the horizontal list.
        recyclerViewMyScore.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, true));

        labelNoScore.setBackgroundColor(Constants.parseColor(getActivity().getResources(),
                setting.MainBackgroundColor, true));
        labelMyGift.setBackgroundColor(Constants.parseColor(getActivity().getResources(),
                setting.MainBackgroundColor, true));
        labelMyGift.setTextColor(Constants.parseColor(getActivity().getResources(),
                setting.BaseTextColor, false));
        labelMyGift.setText(R.string.my_gift);

        rotateLoading.setColor(Constants.parseColor(getActivity().getResources(),
                setting.ActionBarForeColor, true));

        textViewError.setTextColor(Constants.parseColor(getResources(),
                setting.BaseTextColor, false));
        imageViewError.setColorFilter(Constants.parseColor(getResources(),
                setting.BaseTextColor, false), PorterDuff.Mode.SRC_ATOP);
        txt_retry.setTextColor(Constants.parseColor(getResources(),
                setting.BaseTextColor, false));

        labelNoScore.setTextColor(Constants.parseColor(getActivity().getResources(),
                setting.BaseTextColor, false));

        view.setBackgroundColor(Constants.parseColor(getActivity().getResources(),
                setting.MainBackgroundColor, true));

        recyclerViewScore.setLayoutManager(mLayoutManager);
        recyclerViewScore.addItemDecoration(new DividerItemDecoration(getResources(), "Bottom", 0));
        recyclerViewScore.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls (dy > 0) can start a page load.
                if (dy > 0) {
                    int visibleItemCount = mLayoutManager.getChildCount();
                    int totalItemCount = mLayoutManager.getItemCount();
                    int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

                    // A page is requested once fewer than 10 rows remain below the visible ones;
                    // for example first 35, visible 6 and total 50 give 51 > 50, so it loads.
                    if ((firstVisibleItem + visibleItemCount + 10) > totalItemCount && !takeInProgress && !isEndOFList) {

                        // With no rows laid out yet both values are 0 and the check above passes
                        // trivially, so nothing is requested.
                        if (firstVisibleItem == 0 && visibleItemCount == 0) {
                            return;
                        }

                        // Set before the request so further scroll events don't send the same page
                        // again until a response or error clears it.
                        takeInProgress = true;
                        // Passing the number of offers shown as the offset makes the next page
                        // start after them; rows of expanded scores are not offers.
                        getGiftList(((AdapterSuggestedOffer) recyclerView.getAdapter()).getParentItemList().size(), true);
                    }
                }
            }
        });

        recyclerViewMyScore.addItemDecoration(new DividerItemDecoration(getResources(), "Left", 0));
        recyclerViewMyScore.setHasFixedSize(true);

        // Starts the chain: scores first, offers only after scores are found.
        getMyScore();

        return view;
    }

    /**
     * Only the default state is saved; none of this fragment's fields go into the bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void getMyScore(){
        //Request to Get My Score
        Map<String, String> params = new HashMap<>();
        params.put("CompanyID", Constants.CompanyID);
        params.put("LanguageID", Constants.CurrentLanguage.LanguageID);
        params.put("FamilyAccountID", Constants.CurrentUser.FamilyAccountID);

        serverTransaction.request(1,
                "getMyScore",
                Constants.CurrentLanguage.ServerAddress,
                "Score_GetMyScore",
                params,
                new ServerTransaction.OnResponseListener() {
                    @Override
                    public void onResponse(final String response) {
                        // A response that arrives after the fragment has lost its activity is
                        // dropped, so no views are touched.
                        if (getActivity() != null) {
                            try {
                                Gson gson = new Gson();
                                Type listType = new TypeToken<ArrayList<Score>>() {
                                }.getType();

                                // The score area is shown before parsing, so it stays visible even
                                // when parsing fails and the error panel appears.
                                layoutMyScore.setVisibility(View.VISIBLE);

                                ArrayList<Score> list = gson.fromJson(response, listType);

                                // A null list (as Gson gives for empty input) or an empty one
                                // shows the no-score label and skips the offer request entirely.
                                if (list != null && list.size() != 0) {

                                    labelNoScore.setVisibility(View.GONE);
                                    labelMyGift.setVisibility(View.VISIBLE);
                                    recyclerViewMyScore.setVisibility(View.VISIBLE);
                                    haveMyScore = true;

                                    if (getActivity() != null) {
                                        adapterMyScore = new AdapterMyScore(getActivity(),
                                                setting.MainBackgroundColor, list);
                                        recyclerViewMyScore.setAdapter(adapterMyScore);
                                        // Offers load only after scores are known; the loading
                                        // indicator stays on until this request ends.
                                        getGiftList(0, false);
                                    }

                                } else {
                                        dismissLoading();
                                        labelMyGift.setVisibility(View.GONE);
                                        recyclerViewMyScore.setVisibility(View.GONE);
                                        labelNoScore.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                                // Any exception while parsing or updating views shows the error
                                // panel instead of crashing.
                                exceptionMessage();
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(final String error) {
                        exceptionMessage();
                    }
                });

    }

    /**
     * Shared failure path: stops the spinner and shows the error panel, and hides the gift label
     * only if no scores were ever loaded.
     */
    private void exceptionMessage() {
        if (getActivity() != null) {
            dismissLoading();
            if (!haveMyScore) labelMyGift.setVisibility(View.GONE);
            relativeError.setVisibility(View.VISIBLE);
        }
    }

    /**
     * from is the number of offers already shown and is sent as From. isTake marks a
     * scroll-triggered page, which loads without hiding the list behind the full-screen spinner.
     */
    private void getGiftList(final int from, boolean isTake) {
        if (!isTake) showLoading();
        //Request to Get Offer List
        Map<String, String> params = new HashMap<>();
        params.put("CompanyID", Constants.CompanyID);
        params.put("LanguageID", Constants.CurrentLanguage.LanguageID);
        params.put("FamilyAccountID", Constants.CurrentUser.FamilyAccountID);
        params.put("From", from + "");
        params.put("Seed", seed + "");

        serverTransaction.request(1,
                "getGiftList",
                Constants.CurrentLanguage.ServerAddress,
                "Offer_GetOfferList",
                params,
                new ServerTransaction.OnResponseListener() {
                    @Override
                    public void onResponse(final String response) {
                        if (getActivity() != null) {
                            // dismissLoading also makes the offer list visible again after a
                            // first-page load hid it.
                            dismissLoading();
                            takeInProgress = false;
                            try {
                                Type listType = new TypeToken<ArrayList<Offer>>() {
                                }.getType();
                                Gson gson = new Gson();
                                ArrayList<Offer> list = gson.fromJson(response, listType);

                                // A null result, for the first page or a later one, hides the gift
                                // label and shows the no-gift message.
                                if (list == null) {
                                    labelMyGift.setVisibility(View.GONE);
                                    noGift.setVisibility(View.VISIBLE);
                                } else {
                                    AdapterSuggestedOffer adapter = null;
                                    // Offset 0 builds a fresh adapter and replaces the list. A
                                    // later offset appends to the existing adapter, so a first
                                    // page must already have been loaded.
                                    if (from == 0) {
                                        if (getActivity() == null) return;
                                        adapter = new AdapterSuggestedOffer(getActivity(), list);
                                        recyclerViewScore.setAdapter(adapter);
                                    } else {
                                        adapter = (AdapterSuggestedOffer) recyclerViewScore.getAdapter();
                                        adapter.addAll(list);
                                    }

                                    //Check End Of List
                                    if (list.size() < seed) isEndOFList = true;
                                }
                            } catch (Exception e) {
                                exceptionMessage();
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(final String error) {
                        // Clearing the flag on failure lets a later scroll ask for the same page
                        // again.
                        takeInProgress = false;
                        exceptionMessage();
                    }
                });
    }

    /**
     * The error-listener callbacks are empty here; failures go through exceptionMessage and the
     * retry button instead.
     */
    @Override
    public void retry() {

    }

    @Override
    public void error() {

    }

    @Override
    public void setErrorCode(ErrorType errorCode) {

    }

    /**
     * Swaps the spinner for the offer list; the isStart check avoids stopping an animation that
     * isn't running.
     */
    public void dismissLoading() {
        recyclerViewScore.setVisibility(View.VISIBLE);
        if (rotateLoading.isStart()) rotateLoading.stop();
        rotateLoading.setVisibility(View.INVISIBLE);
    }

    /**
     * Hides the offer list behind the spinner and starts it only if it isn't already running.
     */
    public void showLoading() {
        recyclerViewScore.setVisibility(View.INVISIBLE);
        rotateLoading.setVisibility(View.VISIBLE);
        if (!rotateLoading.isStart()) rotateLoading.start();
    }
}
