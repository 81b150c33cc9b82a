/*
 * Shows the lines of one order as an expandable list: each MyOrderDetail is a parent row, bound by
 * OrderViewHolder together with its Item record, and its Feature entries are the child rows, bound
 * by OrderDetailViewHolder. The owning fragment creates it with the first page of lines and later
 * calls addAll, which appends to the list object handed to the superclass and then reports the new
 * parent range.
 */
package decom.catalog.feature;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;

import decom.catalog.R;
import decom.catalog.model.Feature;
import decom.catalog.model.Item;
import decom.catalog.model.MyOrderDetail;
import decom.catalog.model.Setting;
import decom.catalog.transaction.TransactionItem;
import decom.catalog.util.Constants;

import java.io.File;
import java.util.ArrayList;

public class AdapterFeatureShopped extends ExpandableRecyclerAdapter<OrderViewHolder, OrderDetailViewHolder> {

    private final LayoutInflater layoutInflater;
    private Context context;
    private ArrayList<MyOrderDetail> list;
    private Setting setting;
    private File imageDir = new File(Constants.ImageDir);
    /**
     * Local item store; each parent bind uses it to fetch the Item whose record ID matches the
     * line's ItemID.
     */
    private TransactionItem dbItem;

    public AdapterFeatureShopped(Context activity, ArrayList<MyOrderDetail> list, Setting setting) {
        super(list);
        this.context = activity;
        this.list = list;
        this.setting = setting;
        layoutInflater = LayoutInflater.from(activity);
        dbItem = new TransactionItem(context);
    }


    @Override
    public OrderViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup) {
        View view = layoutInflater.inflate(R.layout.row_order_detail, parentViewGroup, false);
        return new OrderViewHolder(view);
    }

    @Override
    public OrderDetailViewHolder onCreateChildViewHolder(ViewGroup childViewGroup) {
        View view = layoutInflater.inflate(R.layout.row_expand_feauture_child, childViewGroup, false);
        return new OrderDetailViewHolder(view);
    }


    @Override
    public void onBindParentViewHolder(OrderViewHolder parentViewHolder, int position, ParentListItem parentListItem) {
        MyOrderDetail orderDetail = (MyOrderDetail) parentListItem;
        // The lookup runs on every bind, including when a recycled row scrolls back into view.
        Item item = dbItem.getItemByRecordID(orderDetail.ItemID);
        parentViewHolder.bind(context, orderDetail, setting, item, imageDir);
    }

    @Override
    public void onBindChildViewHolder(OrderDetailViewHolder childViewHolder, int position, Object childListItem) {
        Feature feature = (Feature) childListItem;
        // A feature whose Values list is empty gets no bind call.
        if (feature.Values.size() >= 1) {
            childViewHolder.bind(feature, context);
        }

    }

    /**
     * Appends to the list given at construction, then shows the new rows.
     */
    public void addAll(ArrayList<MyOrderDetail> mList) {
        list.addAll(mList);
        // The range starts at the old size: with 50 lines and 20 new ones, the size becomes 70, so
        // rows 50 to 69 are announced as inserted parents.
        notifyParentItemRangeInserted(list.size() - mList.size(), mList.size());
    }


}
