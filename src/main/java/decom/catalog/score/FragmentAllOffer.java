/*
 * Loads one of two paged lists from the server and shows it in the inherited recycleView. When
 * isAllOffer is set, it loads the company's gifts through Offer_GetGiftList into AdapterAllOffer.
 * Otherwise it loads the current family account's used offers through UsedOffer_GetUsedOfferList
 * into AdapterUsedOffer. getList picks the path, and Gson parses each response. The first page
 * (from 0) installs a new adapter, later pages append to it, and a page shorter than seed marks
 * the end of the list. Any request or parsing failure goes through exceptionMessage.
 */
package decom.catalog.score;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import decom.catalog.branch.FragmentErrorListener;
import decom.catalog.launcher.FragmentClub;
import decom.catalog.model.Gift;
import decom.catalog.model.Offer;
import decom.catalog.transaction.ServerTransaction;
import decom.catalog.util.Constants;
import decom.catalog.util.ErrorType;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FragmentAllOffer extends FragmentClub {

    /**
     * The page size, sent as "Seed" with each request and compared with the returned count to
     * detect the last page.
     */
    private int seed = 50;
    private AdapterAllOffer adapter;
    private AdapterUsedOffer usedOfferAdapter;

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);

    }

    @Override
    public void getList(int from, boolean isTake) {
        if (isAllOffer) {
            getAllOffer(from, isTake);
        } else {
            getMyOffer(from, isTake);
        }
    }

    private void getAllOffer(final int from, boolean isTake) {
        // When isTake is false the loading indicator is shown; when it is true the page loads
        // without it.
        if (!isTake)
            showLoading();

        Map<String, String> params = new HashMap<>();
        params.put("CompanyID", Constants.CompanyID);
        params.put("LanguageID", Constants.CurrentLanguage.LanguageID);
        params.put("From", from + "");
        params.put("Seed", seed + "");
        serverTransaction.request(1, "getGiftList", Constants.CurrentLanguage.ServerAddress, "Offer_GetGiftList", params, new ServerTransaction.OnResponseListener() {
            @Override
            public void onResponse(String response) {
                // The callback can arrive after the fragment has left its activity, and in that
                // case the response is dropped without touching any views.
                if (getActivity() != null) {
                    dismissLoading();
                    takeInProgress = false;
                    Type listType = new TypeToken<ArrayList<Gift>>() {
                    }.getType();
                    try {
                        Gson gson = new Gson();
                        // A null result, which Gson returns for an empty response, leaves both the
                        // list and the adapter untouched.
                        ArrayList<Gift> list = gson.fromJson(response, listType);

                        if (list != null) {
                            if ((list != null || list.size() != 0) && isAllOffer) {
                                totalGift.setVisibility(View.VISIBLE);
                            }

                            // A from value of 0 means a fresh load, so a new adapter replaces any
                            // earlier one along with its rows.
                            if (from == 0) {
                                if (getActivity() == null)
                                    return;
                                adapter = new AdapterAllOffer(getActivity(), list, setting);
                                recycleView.setAdapter(adapter);

                            } else {
                                // Appending requires the adapter created by an earlier first page.
                                adapter.addAll(list);
                            }

                            // With seed 50, a page of 50 means there may be more to fetch, while a
                            // page of 30 sets isEndOFList. A last page of exactly 50 is only
                            // detected after one more request that comes back empty.
                            if (list.size() < seed)
                                isEndOFList = true;


                        }
                    } catch (Exception e) {
                        // Malformed JSON or a failing adapter call lands here and is reported the
                        // same way as a network error.
                        exceptionMessage();
                    }
                }
            }

            @Override
            public void onErrorResponse(String error) {
                exceptionMessage();
            }
        });
    }

    /**
     * Ends both loading indicators. When the host activity implements FragmentErrorListener, it
     * also reports ErrorType.Score_Fragment to that activity. Without an attached activity it does
     * nothing.
     */
    private void exceptionMessage() {
        if (getActivity() != null) {
            dismissLoading();
            loadingLayout.stopLoading();

            if (getActivity() instanceof FragmentErrorListener)
                ((FragmentErrorListener) getActivity()).setErrorCode(ErrorType.Score_Fragment);
        }
    }

    private void getMyOffer(final int from, boolean isTake) {
        if (!isTake)
            showLoading();

        Map<String, String> params = new HashMap<>();
        params.put("CompanyID", Constants.CompanyID);
        params.put("LanguageID", Constants.CurrentLanguage.LanguageID);
        // Unlike the gift list, this request is tied to the family account of
        // Constants.CurrentUser.
        params.put("FamilyAccountID", Constants.CurrentUser.FamilyAccountID);
        params.put("From", from + "");
        params.put("Seed", seed + "");
        serverTransaction.request(1, "getGiftList", Constants.CurrentLanguage.ServerAddress, "UsedOffer_GetUsedOfferList", params, new ServerTransaction.OnResponseListener() {
            @Override
            public void onResponse(String response) {
                if (getActivity() != null) {
                    dismissLoading();
                    takeInProgress = false;

                    try {
                        Type listType = new TypeToken<ArrayList<Offer>>() {
                        }.getType();
                        Gson gson = new Gson();
                        ArrayList<Offer> list = gson.fromJson(response, listType);

                        if (list != null) {

                            if (from == 0) {
                                if (getActivity() == null)
                                    return;
                                usedOfferAdapter = new AdapterUsedOffer(getActivity(), list);
                                recycleView.setAdapter(usedOfferAdapter);

                            } else {
                                usedOfferAdapter.addAll(list);
                            }

                            // Uses the same end-of-list rule as the gift list, with seed as the
                            // page size.
                            if (list.size() < seed)
                                isEndOFList = true;


                        }
                    } catch (Exception e) {
                        exceptionMessage();
                    }
                }
            }

            @Override
            public void onErrorResponse(String error) {
                exceptionMessage();
            }
        });
    }

    @Override
    public void retry() {

    }

    @Override
    public void error() {

    }

    @Override
    public void setErrorCode(ErrorType errorCode) {

    }
}
