/*
 * Order line shown as a parent row in an expandable RecyclerView, with its features as the child
 * rows.
 */
package decom.catalog.model;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * کلاس مربوط به تنظیم پارامترهای آیتم های فاکتور
 */

public class MyOrderDetail implements ParentListItem {

    public String RecordID;
    public String ItemID;
    public double Quantity;
    public double TotalAmount;
    public String OrderID;
    public int NoInventory; // فروش به عدم موجودی
    public ArrayList<Feature> FeatureList=new ArrayList<>();

    /**
     * A null FeatureList is replaced by an empty list and stored back, so the adapter never gets
     * null and later calls return that same live list.
     */
    @Override
    public List<?> getChildItemList() {
        if (FeatureList==null)
            FeatureList=new ArrayList<>();
        return FeatureList;
    }

    /**
     * Rows start collapsed.
     */
    @Override
    public boolean isInitiallyExpanded() {
        return false;
    }

}
