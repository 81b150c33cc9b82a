/*
 * Shows the current user's cart or order history, picked by the arguments and re-run on every
 * onResume. With IsOrderList alone it pages the server's order list. With IsOrderDetail it hands
 * the chosen order id to the host activity. Otherwise it pages the local rows of the user's new
 * order and keeps that order's stored total up to date. The send button posts the cart as JSON,
 * with feature rows in feature mode, and clears the local order when the reply succeeds. fillList
 * sets currentOrder, and paging, item taps and sending all read its RecordID, so they depend on
 * fillList having run first.
 */
package decom.catalog.order;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import decom.catalog.R;
import decom.catalog.branch.FragmentErrorListener;
import decom.catalog.feature.FragmentFeatureView;
import decom.catalog.model.FeatureOrderDetail;
import decom.catalog.model.Item;
import decom.catalog.model.ItemGroup;
import decom.catalog.model.MyOrderDetail;
import decom.catalog.model.Order;
import decom.catalog.model.Setting;
import decom.catalog.transaction.ServerTransaction;
import decom.catalog.transaction.TransactionFeatureOrderDetail;
import decom.catalog.transaction.TransactionItem;
import decom.catalog.transaction.TransactionMyOrderDetail;
import decom.catalog.transaction.TransactionOrder;
import decom.catalog.transaction.TransactionSetting;
import decom.catalog.util.Constants;
import decom.catalog.util.DialogCreator;
import decom.catalog.util.ErrorType;
import decom.catalog.widget.DecomRotateLoading;
import decom.catalog.widget.DecomTextView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentShoppingCards extends Fragment {
    /**
     * Page size for local and server paging alike; a page shorter than this marks the end of the
     * list.
     */
    private static final int SEED = 50;
    private ListView listView;
    private View layoutLoadingSmall;
    private DecomRotateLoading rotateLoading;
    private DecomRotateLoading rotateLoading1;
    /**
     * These flags gate scroll paging. In cart mode takeInProgress is set and cleared inside one
     * call; in list mode it is cleared only when a later server page is appended.
     */
    private boolean isEndOFList, takeInProgress;
    private DecomTextView textViewSend, textVieTotalAmount;
    private TransactionMyOrderDetail dbOrderDetail;
    private TransactionFeatureOrderDetail dbFeatureOrderDetail;
    private AdapterOrderDetail adapter;
    private AdapterOrder adapterSend;
    private ServerTransaction serverTransaction;
    private DialogCreator dialogCreator;
    private TransactionOrder dbOrder;
    private Setting setting;
    /**
     * The user's open order, loaded by fillList; it stays null until fillList finds one.
     */
    private Order currentOrder;
    /**
     * Reused for every total write; only the TotalAmount key is ever put, so each put replaces the
     * last value.
     */
    private ContentValues values;
    private ItemGroup itemGroup;
    /**
     * isOrderList and isOrderDetail come from the arguments, and isFeature from the settings;
     * together they select the screen mode and the send endpoint.
     */
    private boolean isOrderList, isOrderDetail = false, isFeature = false;
    private TransactionItem dbItem;
    private FragmentOrderDialog orderDialog;
    private String orderRecordID;
    private Item item;
    private FragmentTransaction ft;


    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_shopping_card_order, null, false);

        serverTransaction = new ServerTransaction();
        dbOrderDetail = new TransactionMyOrderDetail(getContext());
        dbFeatureOrderDetail = new TransactionFeatureOrderDetail(getContext());
        TransactionSetting dbSetting = new TransactionSetting(getContext());
        dbOrder = new TransactionOrder(getContext());
        dialogCreator = new DialogCreator();

        setting = dbSetting.getSetting();
        orderDialog = new FragmentOrderDialog();
        values = new ContentValues();

        // Arguments must be set by the caller; with none, the bundle is null and the next line
        // throws.
        Bundle bundle = getArguments();
        itemGroup = (ItemGroup) bundle.getSerializable("ItemGroup");
        isOrderList = bundle.getBoolean("IsOrderList", false);
        isOrderDetail = bundle.getBoolean("IsOrderDetail", false);
        orderRecordID = bundle.getString("RecordID", null);

        // Feature mode needs both the stored settings flag and the current language flag to equal
        // 1.
        if (setting.HasFeature == 1 && Constants.CurrentLanguage.Feature == 1) {
            isFeature = true;
        }


        // Runs after the order dialog changes a row. It rebuilds the adapter from offset 0 with
        // enough rows to restore the scroll position, then recomputes and stores the total.
        orderDialog.setListener(new OrderListener() {
            @Override
            public void onOrderDetailChanged() {
                int p = listView.getFirstVisiblePosition();
                // The list is reloaded from the start, so more pages may follow again.
                isEndOFList = false;
                int seed = SEED;
                // For example, a first visible position of 80 is over 50, so 85 rows are loaded
                // and setSelection(80) lands on a loaded row; at position 10 the default 50 is
                // used.
                if (p > SEED) {
                    seed = p + 5;
                }
                ArrayList<MyOrderDetail> myOrderDetail = getList(0, seed);
                adapter = new AdapterOrderDetail(getContext(), myOrderDetail, setting, isFeature);
                listView.setAdapter(adapter);
                listView.setSelection(p);
                // Sums TotalAmount * Quantity over all of the order's rows, not only those just
                // loaded. For example, 2 × 1500 plus 1 × 400 gives 3400.
                double totalAmount = 0;
                for (MyOrderDetail m : dbOrderDetail.selectOrderDetailListBy(currentOrder.RecordID)) {
                    totalAmount += (m.TotalAmount * m.Quantity);
                }
                // The stored total is what the send methods later read back through
                // getTotalAmount.
                values.put("TotalAmount", totalAmount);
                dbOrder.updateTable(values, Constants.CurrentUser.RecordID);

                textVieTotalAmount.setText(Constants.doubleToString(totalAmount) + " " + getActivity().getResources().getString(R.string.rial));
            }


        });

        dbItem = new TransactionItem(getContext());
        textViewSend = (DecomTextView) view.findViewById(R.id.textView_sendOrder);
        textVieTotalAmount = (DecomTextView) view.findViewById(R.id.textView_totalAmount);

        listView = (ListView) view.findViewById(R.id.listViewOrder);
        layoutLoadingSmall = view.findViewById(R.id.layout_loading);
        rotateLoading = (DecomRotateLoading) view.findViewById(R.id.rotate_loading);
        rotateLoading1 = (DecomRotateLoading) view.findViewById(R.id.rotate_loading1);
        LinearLayout layout_loading1 = (LinearLayout) view.findViewById(R.id.layout_loading1);
        // The send-button spinner is colored whatever the mode; the other views are styled per
        // mode below.
        rotateLoading1.setColor(Constants.parseColor(getActivity().getResources(), setting.ActionBarBackColor, true));
        // In list mode the total, the send button and its spinner area are hidden. In cart mode
        // the list overlay is hidden and the send controls take the toast colors.
        if (isOrderList) {
            layoutLoadingSmall.setBackgroundColor(Constants.parseColor(getActivity().getResources(), setting.MainBackgroundColor, true));
            rotateLoading.setColor(Constants.parseColor(getActivity().getResources(), setting.ActionBarForeColor, true));
            textVieTotalAmount.setVisibility(View.GONE);
            textViewSend.setVisibility(View.GONE);
            layout_loading1.setVisibility(View.GONE);

        } else {
            dismissLoading();
            textVieTotalAmount.setTextColor(Constants.parseColor(getResources(), setting.ToastTextColor, false));
            textVieTotalAmount.setBackgroundColor(Constants.parseColor(getResources(), setting.ToastBackColor, true));
            textViewSend.setTextColor(Constants.parseColor(getResources(), setting.ToastTextColor, false));
            textViewSend.setBackgroundColor(Constants.parseColor(getResources(), setting.ToastBackColor, true));
            layout_loading1.setBackgroundColor(Constants.parseColor(getResources(), setting.ToastBackColor, true));
            textVieTotalAmount.setVisibility(View.VISIBLE);
            textViewSend.setVisibility(View.VISIBLE);
            layout_loading1.setVisibility(View.VISIBLE);

        }

        textViewSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no logged-in user a tap does nothing. Otherwise the button is swapped for a
                // spinner, and every outcome of both send paths swaps it back.
                if (Constants.CurrentUser != null) {
                    startSmallRotate();
                    if (isFeature) {
                        sendFeatureOrder();
                    } else {
                        sendOrder();

                    }
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // A load starts when fewer than 10 rows remain below the window, none is running,
                // the end isn't reached, and the list isn't in the empty state where first and
                // count are both 0. With 50 rows, first 35 and 8 visible, 35 + 8 + 10 = 53 > 50,
                // so the load starts at offset 50.
                if (firstVisibleItem + visibleItemCount + 10 > totalItemCount && !takeInProgress && !isEndOFList && (firstVisibleItem != 0 || visibleItemCount != 0)) {
                    // Cart pages come straight from the local database. List pages come from the
                    // server, and takeInProgress stays set until the reply arrives.
                    if (!isOrderList) {
                        takeInProgress = true;
                        ArrayList<MyOrderDetail> list = getList(totalItemCount, SEED);
                        adapter.addAll(list);
                        takeInProgress = false;
                        // A short page means the database has no more rows for this order.
                        if (list.size() < SEED) {
                            isEndOFList = true;
                        }
                    } else {
                        takeInProgress = true;
                        getOrder(totalItemCount, true);
                    }

                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each tap gets its own transaction with slide animations, because a committed
                // transaction cannot be committed again.
                ft = getFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);

                // The tap has three outcomes. In a feature cart the item's feature view replaces
                // this screen. In a plain cart the order dialog opens to edit the row. In the
                // order list a detail-mode copy of this fragment opens for the tapped order.
                if (isFeature && !isOrderList){
                    if (adapter != null) {
                        MyOrderDetail orderDetail = adapter.getItem(position);
                        // The full item is looked up locally by the row's ItemID, since the
                        // adapter row holds only the detail.
                        item = dbItem.getItemByRecordID(orderDetail.ItemID);
                        Bundle b = new Bundle();
                        b.putSerializable("Setting", setting);
                        b.putSerializable("Item", item);
                        b.putString("OrderID", currentOrder.RecordID);
                        b.putBoolean("hasOldFormula", true);
                        FragmentFeatureView f = new FragmentFeatureView();
                        f.setArguments(b);
                        ft.replace(R.id.linearOrder, f);
                        ft.addToBackStack(null);
                        ft.commit();
                    }
                }else if (!isOrderList) {
                    isOrderDetail = false;

                    if (adapter != null) {
                        MyOrderDetail orderDetail = adapter.getItem(position);
                        item = dbItem.getItemByRecordID(orderDetail.ItemID);
                        Bundle b = new Bundle();
                        b.putSerializable("setting", setting);
                        orderDialog.setArguments(b);
                        orderDialog.setItem(item,itemGroup,currentOrder.RecordID);
                        // The dialog goes through the activity's framework fragment manager; the
                        // support transaction ft made above is left uncommitted on this path.
                        orderDialog.show(getActivity().getFragmentManager().beginTransaction(), null);
                    }
                } else {
                    // When isOrderDetail is true this instance is already a detail screen, so its
                    // taps do nothing.
                    if (!isOrderDetail && isOrderList) {
                        FragmentShoppingCards f1 = null;
                        if (adapterSend != null) {
                            f1 = new FragmentShoppingCards();
                            Bundle b = new Bundle();
                            b.putSerializable("ItemGroup", itemGroup);
                            b.putBoolean("IsOrderList", true);
                            b.putBoolean("IsOrderDetail", true);
                            // The new instance's onResume passes this RecordID to fillDetailList.
                            b.putString("RecordID", adapterSend.getItem(position).RecordID);
                            f1.setArguments(b);
                            ft.replace(R.id.linearOrder, f1, "OrderDetail");
                            ft.addToBackStack(null);
                            ft.commit();

                        }
                    }
                }
            }


        });

        return view;

    }

    private void sendOrder() {
        // getOrderError returns null when sending may go ahead; any message stops the send and
        // restores the button.
        String orderError = getOrderError();
        if (!TextUtils.isEmpty(orderError)) {
            dialogCreator.showToast(getContext(), orderError, setting);
            dismissSmallRotateLoading();
        } else {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<MyOrderDetail>>() {
            }.getType();
            // All of the order's rows are read, not only the loaded page. The list is final so the
            // reply handler can delete their feature rows.
            final ArrayList<MyOrderDetail> orderDetail = dbOrderDetail.selectOrderDetailListBy(currentOrder.RecordID);
            String jsonDetails = gson.toJson(orderDetail, type);

            Map<String, String> params = new HashMap<>();
            params.put("CompanyID", Constants.CompanyID);
            params.put("LanguageID", Constants.CurrentLanguage.LanguageID);

            params.put("OrderID", currentOrder.RecordID);
            params.put("AccountID", currentOrder.AccountID);
            params.put("OrderName", currentOrder.Name);
            // The total is read from the stored order row that fillList and the dialog listener
            // keep up to date; it is not recomputed here.
            params.put("TotalAmount", "" + dbOrder.getTotalAmount(Constants.CurrentUser.RecordID));
            params.put("Description", currentOrder.Description);
            params.put("OrderDetailList", jsonDetails);


            // The params go to Order_SaveOrder at the current language's server address, and the
            // reply arrives as a plain string.
            serverTransaction.request(1, "sendOrder", Constants.CurrentLanguage.ServerAddress, "Order_SaveOrder", params, new ServerTransaction.OnResponseListener() {
                @Override
                public void onResponse(String response) {
                    dismissSmallRotateLoading();
                    // The reply is a prefix, then '#', then a payload. True, Confirm and Cancel
                    // all carry an order id and clear the local order, its details and the list,
                    // differing only in the toast shown. The order row is deleted by the returned
                    // id, and the detail rows by currentOrder.RecordID. A reply that comes after
                    // the screen is left still clears the local order but shows nothing.
                    if (response.startsWith("True#")) {
                        // Offset 5 skips the five characters of "True#", so "True#A7" yields the
                        // id "A7".
                        String orderID = response.substring(5, response.length());
                        dbOrder.deleteBy(orderID);
                        dbOrderDetail.deleteByOrderId(currentOrder.RecordID);
                        deleteFeatures(orderDetail);
                        if (getActivity() != null) dialogCreator.showToast(getContext(),getString(R.string.order_is_sent), setting);
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                        textVieTotalAmount.setText("");
                    } else if (response.startsWith("Confirm#")) {
                        String orderID = response.substring("Confirm#".length(), response.length());
                        dbOrder.deleteBy(orderID);
                        dbOrderDetail.deleteByOrderId(currentOrder.RecordID);
                        deleteFeatures(orderDetail);
                        if (getActivity() != null) dialogCreator.showToast(getContext(), getString(R.string.order_is_sended), setting);
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                        textVieTotalAmount.setText("");
                    } else if (response.startsWith("Cancel#")) {
                        String orderID = response.substring("Cancel#".length(), response.length());
                        dbOrder.deleteBy(orderID);
                        dbOrderDetail.deleteByOrderId(currentOrder.RecordID);
                        deleteFeatures(orderDetail);
                        if (getActivity() != null) dialogCreator.showToast(getContext(), getString(R.string.canceled), setting);
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                        textVieTotalAmount.setText("");
                    } else if (response.startsWith("Error#")) {
                        // An Error# payload is shown to the user as is.
                        String message = response.substring("Error#".length(), response.length());
                        if (getActivity() != null) dialogCreator.showToast(getContext(), message, setting);
                    } else {
                        // Any reply with no known prefix gets the generic save-error toast, and
                        // the local order is kept.
                        if (getActivity() != null) dialogCreator.showToast(getContext(), getString(R.string.error_in_save_order), setting);
                    }
                }

                @Override
                public void onErrorResponse(String error) {
                    // A network failure restores the send button, closes any progress dialog and
                    // keeps the local order unchanged.
                    dismissSmallRotateLoading();
                    dialogCreator.dismissProgress();
                    if (getActivity() != null) dialogCreator.showToast(getContext(), getString(R.string.connection_error), setting);
                }
            });
        }


    }

    /**
     * Works like sendOrder but also sends the feature rows of every detail row, and posts to the
     * feature endpoint.
     */
    private void sendFeatureOrder() {
        String orderError = getOrderError();
        if (!TextUtils.isEmpty(orderError)) {
            dialogCreator.showToast(getContext(), orderError, setting);
            dismissSmallRotateLoading();
        } else {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<FeatureOrderDetail>>() {
            }.getType();
            Type type1 = new TypeToken<ArrayList<MyOrderDetail>>() {
            }.getType();
            // The detail list is kept for the feature lookup below and for the reply handler's
            // feature deletion.
            final ArrayList<MyOrderDetail> orderDetail = dbOrderDetail.selectOrderDetailListBy(currentOrder.RecordID);
            String jsonDetails = gson.toJson(orderDetail, type1);
            // Feature rows are looked up by the RecordID of each detail row.
            ArrayList<FeatureOrderDetail> features = new ArrayList<>();
            for (MyOrderDetail line : orderDetail) {
                features.addAll(dbFeatureOrderDetail.selectOrderDetailListBy(line.RecordID));
            }
            // The two lists are serialized separately and sent as two params in one request.
            String jsonDetailsFeature = gson.toJson(features, type);

            Map<String, String> params = new HashMap<>();
            params.put("CompanyID", Constants.CompanyID);
            params.put("LanguageID", Constants.CurrentLanguage.LanguageID);

            params.put("OrderID", currentOrder.RecordID);
            params.put("AccountID", currentOrder.AccountID);
            params.put("OrderName", currentOrder.Name);
            params.put("TotalAmount", "" + dbOrder.getTotalAmount(Constants.CurrentUser.RecordID));
            params.put("Description", currentOrder.Description);
            params.put("OrderDetailList", jsonDetails);
            params.put("FeatureOrderDetailList", jsonDetailsFeature);


            // The reply is read with the same prefixes and cleanup as in sendOrder.
            serverTransaction.request(1, "sendFeatureOrder", Constants.CurrentLanguage.ServerAddress, "Feature_SaveFeatureOrder", params, new ServerTransaction.OnResponseListener() {
                @Override
                public void onResponse(String response) {
                    dismissSmallRotateLoading();
                    if (response.startsWith("True#")) {
                        String orderID = response.substring(5, response.length());
                        dbOrder.deleteBy(orderID);
                        dbOrderDetail.deleteByOrderId(currentOrder.RecordID);
                        deleteFeatures(orderDetail);
                        if (getActivity() != null) dialogCreator.showToast(getContext(), getString(R.string.order_is_sent), setting);
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                        textVieTotalAmount.setText("");
                    } else if (response.startsWith("Confirm#")) {
                        String orderID = response.substring("Confirm#".length(), response.length());
                        dbOrder.deleteBy(orderID);
                        dbOrderDetail.deleteByOrderId(currentOrder.RecordID);
                        deleteFeatures(orderDetail);
                        if (getActivity() != null) dialogCreator.showToast(getContext(), getString(R.string.order_is_sended), setting);
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                        textVieTotalAmount.setText("");
                    } else if (response.startsWith("Cancel#")) {
                        String orderID = response.substring("Cancel#".length(), response.length());
                        dbOrder.deleteBy(orderID);
                        dbOrderDetail.deleteByOrderId(currentOrder.RecordID);
                        deleteFeatures(orderDetail);
                        if (getActivity() != null) dialogCreator.showToast(getContext(), getString(R.string.canceled), setting);
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                        textVieTotalAmount.setText("");
                    } else if (response.startsWith("Error#")) {
                        String message = response.substring("Error#".length(), response.length());
                        if (getActivity() != null) dialogCreator.showToast(getContext(), message, setting);
                    } else {
                        if (getActivity() != null) dialogCreator.showToast(getContext(), getString(R.string.error_in_save_order), setting);
                    }
                }

                @Override
                public void onErrorResponse(String error) {
                    dismissSmallRotateLoading();
                    dialogCreator.dismissProgress();
                    if (getActivity() != null) dialogCreator.showToast(getContext(), getString(R.string.connection_error), setting);
                }
            });
        }
    }


    /**
     * Fetches one page of the user's orders from offset from. isTake shows the loading overlay,
     * which scroll loads request and the first load from onResume doesn't.
     */
    private void getOrder(final int from, final boolean isTake) {

        if (isTake) showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("CompanyID", Constants.CompanyID);
        params.put("LanguageID", Constants.CurrentLanguage.LanguageID);
        params.put("AccountID", Constants.CurrentUser.RecordID);
        params.put("From", "" + from);
        params.put("Seed", "" + SEED);
        serverTransaction.request(1, "getOrderList", Constants.CurrentLanguage.ServerAddress, "Order_GetOrderList", params, new ServerTransaction.OnResponseListener() {
            @Override
            public void onResponse(String response) {
                // A reply that comes after the fragment is detached is dropped, so no views are
                // touched.
                if (getActivity() != null) {
                    dismissLoading();
                    try {
                        Type listType = new TypeToken<ArrayList<Order>>() {
                        }.getType();
                        Gson gson = new Gson();
                        List<Order> list = gson.fromJson(response, listType);
                        if (list != null) {

                            // Offset 0 replaces the adapter, so each resume starts a fresh list;
                            // later offsets append to it.
                            if (from == 0) {
                                adapterSend = new AdapterOrder(getActivity(), list, setting);
                                listView.setAdapter(adapterSend);
                            } else {
                                adapterSend.addAll(list);
                                takeInProgress = false;
                            }

                            // A page shorter than SEED stops further scroll loads.
                            if (list.size() < SEED) {
                                isEndOFList = true;

                            }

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
     * Hides the overlay and, if the host activity implements FragmentErrorListener, passes it the
     * Promotion_Fragment error code; once detached it does nothing.
     */
    private void exceptionMessage() {
        if (getActivity() != null) {
            dismissLoading();
            if (getActivity() instanceof FragmentErrorListener) {
                ((FragmentErrorListener) getActivity()).setErrorCode(ErrorType.Promotion_Fragment);
            }
        }
    }

    /**
     * Deletes the feature rows of the sent order's lines.
     */
    private void deleteFeatures(List<MyOrderDetail> orderDetail) {
        for (MyOrderDetail line : orderDetail) {
            dbFeatureOrderDetail.deleteByOrderDetailId(line.RecordID);
        }
    }

    /**
     * The no-order message comes before the empty-order one; null means the order exists and has
     * rows.
     */
    private String getOrderError() {
        return (currentOrder == null ? getString(R.string.not_order_exists) :
                !dbOrderDetail.isOrderExists(currentOrder.RecordID) ? getString(R.string.no_item_exist_in_Order) : null);
    }

    /**
     * Reads seed rows from offset from for currentOrder, which must not be null here.
     */
    private ArrayList<MyOrderDetail> getList(int from, int seed) {
        return dbOrderDetail.selectOrderDetailListBy(currentOrder.RecordID, from, seed);
    }


    /**
     * Reloads the first page of the current user's new order and rewrites its stored total, summed
     * over all of its rows. With a null user RecordID, the previous currentOrder is kept.
     */
    public void fillList() {
        // currentOrder is re-read on every call, so the cart follows orders created or sent
        // elsewhere.
        if (Constants.CurrentUser.RecordID != null) {
            currentOrder = dbOrder.getNewOrder(Constants.CurrentUser.RecordID);
        }
        ArrayList<MyOrderDetail> myOrderDetails = new ArrayList<>();
        double totalAmount = 0;
        textVieTotalAmount.setVisibility(View.VISIBLE);
        textViewSend.setVisibility(View.VISIBLE);
        myOrderDetails.addAll(getList(0, SEED));
        // The adapter is replaced only when rows exist; the total is summed over all of the
        // order's rows, not the page.
        if (myOrderDetails.size() > 0) {
            adapter = new AdapterOrderDetail(getContext(), myOrderDetails, setting, isFeature);
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);
            for (MyOrderDetail myOrderDetail : dbOrderDetail.selectOrderDetailListBy(currentOrder.RecordID)) {
                // In feature mode each row's TotalAmount is added as is, with no Quantity factor.
                // So a row of 1200 with Quantity 2 adds 1200 there and 2400 otherwise.
                if (!isFeature) {
                    totalAmount += (myOrderDetail.TotalAmount * myOrderDetail.Quantity);
                } else {
                    totalAmount += (myOrderDetail.TotalAmount);

                }
            }

        } else {

            // With no rows the old adapter is emptied so the list shows nothing; if there is none
            // yet, the list is left as it is.
            if (adapter != null) {
                adapter.clear();
                listView.setAdapter(adapter);
            }

        }
        // Any positive total is shown and stored; zero blanks the label and still stores 0, so a
        // later send reads a current value.
        if (totalAmount > 0) {

            textVieTotalAmount.setText(Constants.doubleToString(totalAmount) + " " + getActivity().getResources().getString(R.string.rial));
            values.put("TotalAmount", totalAmount);
            dbOrder.updateTable(values, Constants.CurrentUser.RecordID);


        } else {
            textVieTotalAmount.setText("");
            values.put("TotalAmount", 0);
            dbOrder.updateTable(values, Constants.CurrentUser.RecordID);


        }
    }

    /**
     * The host must be an ActivityOrderDetail; any other host makes this cast throw
     * ClassCastException.
     */
    public void fillDetailList(String orderID) {
        ActivityOrderDetail activityOrderDetail = (ActivityOrderDetail) getActivity();
        activityOrderDetail.startDetail(orderID);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The mode is chosen again on every resume. Returning from the feature view or the detail
        // screen therefore reloads the server list or re-reads the local cart.
        if (isOrderList && !isOrderDetail) {
            getOrder(0, false);
        } else if (isOrderDetail) {
            fillDetailList(orderRecordID);

        } else {
            fillList();
        }
    }

    /**
     * Stops the list spinner only if it is running, then hides the overlay without removing its
     * space.
     */
    private void dismissLoading() {
        if (rotateLoading.isStart()) {
            rotateLoading.stop();
        }
        layoutLoadingSmall.setVisibility(View.INVISIBLE);
    }


    private void showLoading() {

        layoutLoadingSmall.setVisibility(View.VISIBLE);
        if (!rotateLoading.isStart()) {
            rotateLoading.start();
        }
        // The slide-in animation plays on every show, including when a load is already visible.
        layoutLoadingSmall.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_button));
    }

    /**
     * Swaps the spinner back to the send button. The enter animation side follows the language
     * direction, using the right-side animation for RTL. Nothing is done once the fragment is
     * detached.
     */
    private void dismissSmallRotateLoading() {
        if (getActivity() == null) return;
        textViewSend.setVisibility(View.VISIBLE);
        if (rotateLoading1.isStart()) {
            rotateLoading1.stop();
        }
        rotateLoading1.setVisibility(View.GONE);
        if (TextUtils.equals(Constants.CurrentLanguage.Direction, Constants.LanguageDirection.RTL.name())) {
            textViewSend.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.icon_in_right));
        } else {
            textViewSend.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.icon_in_left));
        }
    }

    /**
     * The button slides out toward the side set by the language direction and is hidden, so a
     * second tap can't start another send while the spinner runs.
     */
    private void startSmallRotate() {
        if (TextUtils.equals(Constants.CurrentLanguage.Direction, Constants.LanguageDirection.RTL.name())) {
            textViewSend.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.icon_out_right));
        } else {
            textViewSend.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.icon_out_left));
        }
        rotateLoading1.setVisibility(View.VISIBLE);
        if (!rotateLoading1.isStart()) {
            rotateLoading1.start();
        }
        textViewSend.setVisibility(View.GONE);
    }

}
