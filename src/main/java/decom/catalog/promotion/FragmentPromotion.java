/*
 * Loads promotions from the server page by page and shows them through AdapterPromotion. getList
 * sends the offset in From and the seed value in Seed. The first page makes a new adapter, later
 * pages are appended to it, and a reply shorter than the seed marks the end of the list. Server
 * and parsing failures stop both loading indicators. They also report a promotion error code to
 * the activity when it implements FragmentErrorListener.
 */
package decom.catalog.promotion;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import decom.catalog.branch.FragmentErrorListener;
import decom.catalog.launcher.FragmentClub;
import decom.catalog.model.Promotion;
import decom.catalog.transaction.ServerTransaction;
import decom.catalog.util.Constants;
import decom.catalog.util.ErrorType;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FragmentPromotion extends FragmentClub {

    private  AdapterPromotion adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    @Override
    public void getList(final int from, boolean isTake) {

        // isTake calls showLoading; otherwise the loading layout's own indicator starts. The
        // response handler stops both.
        if (isTake)
            showLoading();
        else
            loadingLayout.startLoading();

        Map<String, String> params = new HashMap<>();
        params.put("CompanyID", Constants.CompanyID);
        params.put("LanguageID", Constants.CurrentLanguage.LanguageID);
        params.put("From", from + "");
        params.put("Seed", seed + "");

        serverTransaction.request(1, "getPromotionList", Constants.CurrentLanguage.ServerAddress, "Promotion_GetPromotionList", params, new ServerTransaction.OnResponseListener() {
            @Override
            public void onResponse(String response) {
                // A response that arrives after the fragment has left its activity is dropped, so
                // no views or resources are touched.
                if (getActivity() != null) {
                    dismissLoading();
                    loadingLayout.stopLoading();
                    takeInProgress = false;
                    try {
                        Type listType = new TypeToken<ArrayList<Promotion>>() {
                        }.getType();
                        Gson gson = new Gson();
                        // Gson maps the JSON array to a Promotion list. A null result changes
                        // neither the adapter nor the end flag, and malformed JSON lands in the
                        // catch.
                        ArrayList<Promotion> list = gson.fromJson(response, listType);

                        if (list != null) {

                            // From 0 means a fresh load, so a new adapter replaces any earlier
                            // rows.
                            if (from == 0) {
                                adapter = new AdapterPromotion(list,Constants.parseColor(getResources(), setting.MainBackgroundColor, true));
                                recycleView.setAdapter(adapter);
                            } else {
                                adapter.addAll(list);
                            }
                            // With seed 10 and from 20, a reply of 7 promotions sets isEndOFList,
                            // while a reply of 10 leaves it unchanged.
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

    /**
     * Stops both loading indicators and reports the error only while the fragment is still
     * attached to an activity.
     */
    private void exceptionMessage() {
        if (getActivity() != null) {
            dismissLoading();
            loadingLayout.stopLoading();
            if(getActivity()instanceof FragmentErrorListener)
            {
                ((FragmentErrorListener) getActivity()).setErrorCode(ErrorType.Promotion_Fragment);
            }
        }
    }
    @Override
    public void setErrorCode(ErrorType errorCode) {

    }

    @Override
    public void error() {

    }

}
