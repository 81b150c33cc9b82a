/*
 * Pages invoices from the server into a list inherited from FragmentClub: either the user's
 * invoice list or the lines of one invoice, chosen by isInvoiceDetail. getList routes each page
 * request. Every request sends the company, the language, a From offset and Seed as the page size,
 * and Gson parses the reply into a list. Page 0 builds a fresh AdapterInvoice or
 * AdapterInvoiceDetail, and later pages append to it. Error responses and parse exceptions go
 * through exceptionMessage, which clears takeInProgress and passes an error code to the host
 * activity.
 */
package decom.catalog.invoice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import decom.catalog.branch.FragmentErrorListener;
import decom.catalog.launcher.FragmentClub;
import decom.catalog.model.Invoice;
import decom.catalog.model.InvoiceDetail;
import decom.catalog.transaction.ServerTransaction;
import decom.catalog.util.Constants;
import decom.catalog.util.ErrorType;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FragmentInvoiceOrder extends FragmentClub{

    private AdapterInvoice adapter;
    private AdapterInvoiceDetail adapterDetail;
    /**
     * Page size, sent as Seed; a reply shorter than this marks the end of the list. With 20, a
     * page of 20 rows allows another request, while a page of 7 sets isEndOFList.
     */
    private int seed=20;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


      // Defers entirely to FragmentClub for the view.
      return super.onCreateView( inflater, container, savedInstanceState);
    }

    /*
     * gets the invoice list, or the detail list of the current invoice
     */

    @Override
    public void getList(final int from , boolean isTake){
        // isTake, passed through to either request, decides whether a loading indicator is shown
        // first.
        if(isInvoiceDetail)
            getInvoiceDetail(from,isTake);
        else
            getInvoice(from,isTake);
    }
    private void getInvoiceDetail(final int from ,boolean isTake) {
        if (isTake)
            showLoading();
        // Detail lines are requested by OrderID, the current invoice's RecordID. With no invoice,
        // the method does nothing beyond the optional loading display.
        if (invoice != null) {
            Map<String, String> params = new HashMap<>();
            params.put("CompanyID", Constants.CompanyID);
            params.put("LanguageID", Constants.CurrentLanguage.LanguageID);
            params.put("OrderID",invoice.RecordID);
            params.put("From", from + "");
            params.put("Seed", seed + "");
            // Both outcomes of this request end in this listener: a failed parse and
            // onErrorResponse both lead to exceptionMessage.
            serverTransaction.request(1, "getInvoiceDetail", Constants.CurrentLanguage.ServerAddress,
                    "Invoice_GetInvoiceDetail", params, new ServerTransaction.OnResponseListener() {
                        @Override
                        public void onResponse(String response) {
                            // A reply that arrives after the fragment is detached is dropped
                            // without touching views or paging state.
                            if (getActivity() != null) {
                                dismissLoading();
                                try {
                                    Type listType = new TypeToken<ArrayList<InvoiceDetail>>() {
                                    }.getType();
                                    Gson gson = new Gson();
                                    ArrayList<InvoiceDetail> list = gson.fromJson(response, listType);
                                    // A reply that Gson parses to null changes nothing and leaves
                                    // the paging flags as they were.
                                    if (list!= null) {
                                        // from == 0 is the first page, and a new adapter replaces
                                        // any earlier one. Later pages append to the existing
                                        // adapter, which needs a first page to have been loaded,
                                        // and they clear takeInProgress, as an error does.
                                        if (from == 0) {
                                            // The adapter gets the activity as its context and
                                            // this fragment's setting, from which it looks up the
                                            // default image name once.
                                            adapterDetail = new AdapterInvoiceDetail(getActivity(), list, FragmentInvoiceOrder.this.setting);
                                            recycleView.setAdapter(adapterDetail);
                                        } else {
                                            adapterDetail.addAll(list);
                                            takeInProgress = false;
                                        }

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
    }
    private void getInvoice(final int from ,boolean isTake) {
        if (isTake)
            showLoading();

        Map<String, String> params = new HashMap<>();
        params.put("CompanyID", Constants.CompanyID);
        params.put("LanguageID", Constants.CurrentLanguage.LanguageID);
        // The invoice list is scoped by the current user's FamilyAccountID rather than by an
        // order.
        params.put("FamilyAccountID", Constants.CurrentUser.FamilyAccountID);
        params.put("From", from + "");
        params.put("Seed", seed + "");
        serverTransaction.request(1, "getInvoiceList", Constants.CurrentLanguage.ServerAddress,
                "Invoice_GetInvoiceList", params, new ServerTransaction.OnResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        if (getActivity() != null) {
                            dismissLoading();
                            try {
                                Type listType = new TypeToken<ArrayList<Invoice>>() {
                                }.getType();
                                Gson gson = new Gson();
                                ArrayList<Invoice> list = gson.fromJson(response, listType);
                                if (list!= null) {
                                    // Same page rule as the detail request: page 0 replaces the
                                    // adapter, and later pages append and release takeInProgress.
                                    if (from == 0) {
                                        adapter = new AdapterInvoice(getActivity(), list, FragmentInvoiceOrder.this.setting);
                                        recycleView.setAdapter(adapter);
                                    } else {
                                        adapter.addAll(list);
                                        takeInProgress = false;
                                    }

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
    /**
     * Ends the load, so paging is not left blocked. Each step is guarded for a detached fragment.
     * The host activity receives ErrorType.Promotion_Fragment only if it implements
     * FragmentErrorListener.
     */
    private void exceptionMessage() {
        takeInProgress = false;
        if (getActivity() != null) {
            dismissLoading();
            loadingLayout.stopLoading();
            if (getActivity() instanceof FragmentErrorListener)
                ((FragmentErrorListener) getActivity()).setErrorCode(ErrorType.Promotion_Fragment);
        }
    }

    /**
     * This override, error and setErrorCode are empty, so this fragment takes no action on them.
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
}
