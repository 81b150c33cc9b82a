/*
 * Shows order details grouped into sections, each under a header row, through HeaderListAdapter's
 * section and row callbacks. Both maps are read with the section index as key: mapOrder gives a
 * section's header text and map gives its detail rows. Each row fetches its Item and active image
 * name from the database. It binds image, name, fee and quantity into the row_order_detail layout.
 * Rows fall back to the default small image found once in the constructor. Headers take their
 * colors from the Setting's toast colors.
 */
package decom.catalog.order;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import decom.catalog.R;
import decom.catalog.model.Item;
import decom.catalog.model.MyOrderDetail;
import decom.catalog.model.Setting;
import decom.catalog.transaction.TransactionImage;
import decom.catalog.transaction.TransactionItem;
import decom.catalog.util.Constants;
import decom.catalog.util.GlideReadImageFromSD;
import decom.catalog.widget.DecomRoundedImageView;
import decom.catalog.widget.DecomTextView;
import decom.catalog.widget.HeaderListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class AdapterSendOrderDetail extends HeaderListAdapter {

    /**
     * Image files are read from here as the stored name plus ".jpeg".
     */
    private File imageDir = new File(Constants.ImageDir);

    /**
     * An empty value sends rows without their own image straight to the ic_default drawable.
     */
    private final String defaultImageName;

    private final TransactionItem dbItem;
    private final TransactionImage dbImage;
    private final LayoutInflater inflater;

    private Context context;
    /**
     * Header title per section index; a missing key leaves that header's text null.
     */
    private Map<Integer, String> mapOrder;
    /**
     * Detail rows per section index; numberOfRows treats a missing key as an empty section.
     */
    private Map<Integer, ArrayList<MyOrderDetail>> map;
    private Setting setting;

    /**
     * Shared by rows and headers: rows fill only the first four fields, and headers fill only
     * textTitle.
     */
    private static class ViewHolder {
        DecomRoundedImageView imageView;
        DecomTextView textViewName;
        DecomTextView textViewQuantity;
        DecomTextView textViewFee;
        DecomTextView textTitle;
    }

    public AdapterSendOrderDetail(Context context, Map<Integer, String> mapOrder,
                                  Map<Integer, ArrayList<MyOrderDetail>> map, Setting setting) {

        this.context = context;
        this.mapOrder = mapOrder;
        this.map = map;
        this.setting = setting;

        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.dbItem = new TransactionItem(context);
        this.dbImage = new TransactionImage(context);
        // Reading setting.RecordID needs a non-null Setting.
        this.defaultImageName = dbImage.getImageName(setting.RecordID, Constants.ImageType.DefaultImageSmall.name());
    }

    /** get the number of sections in the list */
    @Override
    public int numberOfSections() {
        // The section count is the map's size, so keys are expected to run from 0 to size-1. With
        // keys 0 and 2, there are two sections: section 1 has no rows, and the rows under key 2
        // are never shown.
        return map.size();
    }

    /** get the number of rows in a section */
    @Override
    public int numberOfRows(int section) {
        // A missing key yields zero rows instead of failing on the null list.
        return map.get(section) == null ? 0: map.get(section).size();
    }

    /** return a row view */
    @Override
    public View getRowView(int section, int row, View convertView, ViewGroup parent) {

        ViewHolder view;
        // Unlike numberOfRows, this lookup has no null check, so the section must be present in
        // map. The item is then read without a null check either.
        MyOrderDetail orderDetail = map.get(section).get(row);
        Item item = dbItem.getItemByRecordID(orderDetail.ItemID);

        if(convertView == null) {

            view = new ViewHolder();
            convertView = inflater.inflate(R.layout.row_order_detail, null);

            view.imageView = (DecomRoundedImageView)convertView.findViewById(R.id.imageView);
            view.textViewQuantity = (DecomTextView) convertView.findViewById(R.id.text_quantity);
            view.textViewName = (DecomTextView)convertView.findViewById(R.id.text_name);
            view.textViewFee = (DecomTextView)convertView.findViewById(R.id.text_Fee);
            convertView.setTag(view);

        } else {
            view = (ViewHolder)convertView.getTag();
        }

        // Only the image border takes the item's NameColor; this adapter sets no text or back
        // colors on the row.
        view.imageView.setBorderColor(Constants.parseColor(convertView.getResources(), item.NameColor,false));
        view.textViewName.setText(item.Name);

        // Shows the item's PriceDiscount; a zero discount hides the fee, which also clears it on
        // recycled rows.
        if(item.PriceDiscount != 0) {
            view.textViewFee.setVisibility(View.VISIBLE);
            view.textViewFee.setText(Constants.doubleToString(item.PriceDiscount) + " " + context.getResources().getString(R.string.rial));
        } else {
            view.textViewFee.setVisibility(View.GONE);
        }

        view.textViewQuantity.setText(context.getResources().getString(R.string.quantity) + " " + Constants.doubleToString(orderDetail.Quantity));

        final String imageName = dbImage.getImageName(item.RecordID, Constants.ImageType.ActiveImage.name());
        if(!TextUtils.isEmpty(imageName)) {
            // The item's own image is decoded with memory and disk caching off, so each bind reads
            // the file again. GlideReadImageFromSD also receives the default name.
            Glide.with(context).load(new File(imageDir, imageName+".jpeg")).asBitmap()
                    .placeholder(R.drawable.ic_default)
                    .animate(R.anim.scale_in_2).skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(new GlideReadImageFromSD(null,view.imageView, imageName, defaultImageName));

        } else if (!TextUtils.isEmpty(defaultImageName)) {
            // With no item image, the default file goes straight into the view, with disk caching
            // off.
            Glide.with(context).load(new File(imageDir, defaultImageName+".jpeg"))
                    .placeholder(R.drawable.ic_default)
                    .animate(R.anim.scale_in_2)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(view.imageView);
        } else {
            // Neither name exists, so the bundled drawable replaces any image left on a recycled
            // row.
            view.imageView.setImageResource(R.drawable.ic_default);
        }

        return convertView;
    }

    /** return a section header view */
    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {

        // Header text for this section, looked up by index in mapOrder.
        final String item = mapOrder.get(section);
        ViewHolder view;

        if (convertView == null) {

            view = new ViewHolder();
            // Headers inflate their own layout, and their holder keeps only the title view.
            convertView = inflater.inflate(R.layout.row_header_list, null);
            view.textTitle = (DecomTextView) convertView.findViewById(R.id.txtHederList);
            convertView.setTag(view);

        } else {
            view = (ViewHolder) convertView.getTag();
        }

        // Reapplied on each call from the Setting's toast colors, with true for the background and
        // false for the text.
        view.textTitle.setBackgroundColor(Constants.parseColor(context.getResources(), setting.ToastBackColor,true));
        view.textTitle.setTextColor(Constants.parseColor(context.getResources(), setting.ToastTextColor,false));
        view.textTitle.setText(item);

        return convertView;
    }

    /** return a cell item */
    @Override
    public Object getRowItem(int section, int row) { return null; }

    /** the number of view types returned by getSectionHeaderItemViewType */
    @Override
    public int getSectionHeaderViewTypeCount() { return 1; }

    /** get the view type of a section header */
    @Override
    public int getSectionHeaderItemViewType(int section) { return section % getSectionHeaderViewTypeCount(); }

    /** there is always a header view */
    @Override
    public boolean hasSectionHeaderView(int section) { return true; }
}
