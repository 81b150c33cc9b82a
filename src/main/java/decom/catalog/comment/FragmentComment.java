/*
 * Loads the public room's comments from the server page by page and shows them in the inherited
 * RecyclerView. getList builds the request from the company, user, language, offset and page size,
 * then parses the JSON reply with Gson into Comment objects. It either installs a new
 * AdapterComment for the first page or appends to the existing one. Request and parse failures
 * both go through exceptionMessage, which ends the loading state.
 */
package decom.catalog.comment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import decom.catalog.branch.FragmentErrorListener;
import decom.catalog.launcher.FragmentClub;
import decom.catalog.model.Comment;
import decom.catalog.transaction.ServerTransaction;
import decom.catalog.util.Constants;
import decom.catalog.util.ErrorType;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FragmentComment extends FragmentClub {

    // Save Attributes-------------------------------------------------------------------------------
    private AdapterComment adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void retry() {

    }

    @Override
    public void error() {

    }

    // Read From Server------------------------------------------------------------------------------
    @Override
    public void getList(final int from, boolean isTake) {

        // isTake selects showLoading; otherwise the loadingLayout indicator is started. A reply or
        // a failure stops both.
        if(isTake){
            showLoading();
        } else {
            loadingLayout.startLoading();
        }

        Map<String, String> params = new HashMap<>();
        params.put("CompanyID", Constants.CompanyID);
        params.put("AccountID", Constants.CurrentUser.RecordID);
        params.put("LanguageID", LanguageID);
        // From is the starting position, where 0 means the first page, and Seed is the page size
        // that the end-of-list test below compares against; both are sent as decimal strings.
        params.put("From", from + "");
        params.put("Seed", seed + "");
        params.put("RoomName", "Public");
        params.put("RoomID", "");

        serverTransaction.request(1, "getComment", Constants.CurrentLanguage.ServerAddress, "Comment_GetComment",
                params, new ServerTransaction.OnResponseListener() {
                    @Override
                    public void onResponse(String response) {

                        // Replies can arrive after the fragment is detached; in that case nothing
                        // is touched, since the adapter needs an activity context.
                        if (getActivity() != null) {

                            dismissLoading();
                            loadingLayout.stopLoading();

                            try {
                                Type listType = new TypeToken<ArrayList<Comment>>() {
                                }.getType();
                                Gson gson = new Gson();
                                ArrayList<Comment> list = gson.fromJson(response, listType);
                                if (list != null) {
                                    // Offset 0 replaces the adapter, so a reload starts a fresh
                                    // list; later pages append to the adapter created then, which
                                    // must already exist.
                                    if (from == 0) {
                                        adapter = new AdapterComment(getActivity(), list);
                                        recycleView.setAdapter(adapter);
                                    } else {
                                        adapter.addAll(list);
                                        takeInProgress = false;
                                    }
                                    // A short page marks the end: with Seed 20 and 13 comments
                                    // returned, isEndOFList is set.
                                    if (list.size() < seed) {
                                        isEndOFList = true;
                                    }
                                }
                            } catch (Exception e) {
                                // Malformed JSON from Gson ends up here and ends the load the same
                                // way a network error does.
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
     * Ends the load, so paging is not left blocked. Stops both loading indicators and reports a
     * null error code to the host activity when it listens for fragment errors; the indicators and
     * the report are skipped once detached.
     */
    private void exceptionMessage() {
        takeInProgress = false;
        if (getActivity() != null) {
            dismissLoading();
            loadingLayout.stopLoading();

            if(getActivity() instanceof FragmentErrorListener){
                ((FragmentErrorListener) getActivity()).setErrorCode(null);
            }

        }
    }


    // Server Callback-------------------------------------------------------------------------------
    @Override
    public void setErrorCode(ErrorType errorCode) {

    }
}
