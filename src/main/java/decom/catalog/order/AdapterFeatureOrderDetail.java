/*
 * Binds each MyOrderDetail in the list to a row_order_detail view, fetching the row's Item and its
 * active image name from the database on every getView call. The constructor looks up a default
 * small image name once from the Setting's RecordID. When an item has no active image, getView
 * uses that default, and if it is empty, the ic_default drawable. The isFeature flag switches a
 * row between the item's PriceDiscount with a visible quantity and the order line's TotalAmount
 * with the quantity hidden. The constructor's list is shared with the ArrayAdapter superclass, so
 * addAll appends to it and then refreshes.
 */
package decom.catalog.order;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AdapterFeatureOrderDetail extends ArrayAdapter<MyOrderDetail> {

    /**
     * Image files are looked up in this directory as the stored image name plus ".jpeg".
     */
    private File imageDir = new File(Constants.ImageDir);

    /**
     * Looked up once per adapter; when it is empty, rows without their own image fall through to
     * the ic_default drawable.
     */
    private final String defaultImageName;
    private final TransactionItem dbItem;
    private final TransactionImage dbImage;

    private Context context;
    private LayoutInflater inflater;
    /**
     * Same object passed to super, so rows appended through this field are the ones the superclass
     * counts.
     */
    private List<MyOrderDetail> list;

    /**
     * Holds the row's child views on its tag, so a recycled row is rebound without repeating
     * findViewById.
     */
    private static class ViewHolder {
        DecomRoundedImageView imageView;
        DecomTextView textViewName;
        DecomTextView textViewQuantity;
        DecomTextView textViewFee;
        public DecomTextView textViewResult;
        public RelativeLayout relative;
    }

    /**
     * True hides the quantity and shows the order line's TotalAmount as the fee; false shows the
     * quantity and the item's PriceDiscount.
     */
    private boolean isFeature;

    public AdapterFeatureOrderDetail(Context context, ArrayList<MyOrderDetail> list, Setting setting, boolean isFeature) {
        super(context, 0, list);

        this.context = context;
        this.list = list;
        this.isFeature = isFeature;

        dbItem = new TransactionItem(context);
        dbImage = new TransactionImage(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Reading setting.RecordID here requires a non-null Setting.
        defaultImageName = dbImage.getImageName(setting.RecordID, Constants.ImageType.DefaultImageSmall.name());
    }

    @Override
    public MyOrderDetail getItem(int position) {
        return list.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder view;
        MyOrderDetail orderDetail = list.get(position);
        // The item's fields are read below without a null check, so every ItemID in the list needs
        // a matching record.
        Item item = dbItem.getItemByRecordID(orderDetail.ItemID);

        if(convertView == null) {

            view = new ViewHolder();
            convertView = inflater.inflate(R.layout.row_order_detail, null);

            view.relative = (RelativeLayout)convertView.findViewById(R.id.relative_row1);
            view.imageView = (DecomRoundedImageView)convertView.findViewById(R.id.imageView);
            view.textViewQuantity = (DecomTextView) convertView.findViewById(R.id.text_quantity);
            view.textViewName = (DecomTextView)convertView.findViewById(R.id.text_name);
            view.textViewFee = (DecomTextView)convertView.findViewById(R.id.text_Fee);
            view.textViewResult = (DecomTextView) convertView.findViewById(R.id.text_Result);
            convertView.setTag(view);

        } else {
            view = (ViewHolder)convertView.getTag();
        }

        // Colors are set on every call, not only at inflation, because a recycled row still
        // carries the previous item's colors.
        final int textColor = Constants.parseColor(context.getResources(),item.NameColor,false);
        final int backColor = Constants.parseColor(context.getResources(),item.BackColor,true);
        view.textViewName.setTextColor(textColor);
        view.textViewName.setBackColor(backColor);
        view.textViewQuantity.setTextColor(textColor);
        view.textViewQuantity.setBackColor(backColor);
        view.textViewFee.setTextColor(textColor);
        view.textViewFee.setBackColor(backColor);
        view.relative.setBackgroundColor(backColor);

        view.textViewName.setText(item.Name);

        // The badge swaps the row colors: it is filled with the text color and outlined and
        // lettered in the back color. The cast needs text_Result's background to be a
        // GradientDrawable, mutated so that the rows do not share one drawable state.
        if(orderDetail.NoInventory == 1) {
            GradientDrawable textPriceShape = (GradientDrawable)view.textViewResult.getBackground().mutate();
            textPriceShape.setColor(textColor);
            textPriceShape.setStroke(context.getResources().getDimensionPixelSize(R.dimen.border_height), backColor);
            view.textViewResult.setVisibility(View.VISIBLE);
            view.textViewResult.setTextColor(backColor);
        } else {
            // Hiding is needed because a recycled row may have shown the badge for an earlier
            // position.
            view.textViewResult.setVisibility(View.GONE);
        }

        // The test always uses the item's PriceDiscount, even in feature mode where TotalAmount is
        // shown. For example, PriceDiscount 0 with TotalAmount 5000 hides the fee.
        if(item.PriceDiscount != 0) {
            view.textViewFee.setVisibility(View.VISIBLE);
            if(!isFeature) {
                view.textViewFee.setText(Constants.doubleToString(item.PriceDiscount) + " " + context.getResources().getString(R.string.rial));
            } else {
                view.textViewFee.setText(Constants.doubleToString(orderDetail.TotalAmount) + " " + context.getResources().getString(R.string.rial));
            }
        } else {
            view.textViewFee.setVisibility(View.GONE);
        }

        if(isFeature) {
            view.textViewQuantity.setVisibility(View.GONE);
        } else {
            view.textViewQuantity.setVisibility(View.VISIBLE);
        }

        // The text is set even when the quantity view is GONE in feature mode.
        view.textViewQuantity.setText(context.getResources().getString(R.string.quantity) + " " + Constants.doubleToString(orderDetail.Quantity));

        final String imageName = dbImage.getImageName(item.RecordID, Constants.ImageType.ActiveImage.name());
        if(!TextUtils.isEmpty(imageName)) {
            // The item's own image is decoded as a bitmap with memory and disk caching off, so
            // each bind rereads the file. GlideReadImageFromSD also receives the default image
            // name.
            Glide.with(context).load(new File(imageDir, imageName+".jpeg")).asBitmap()
                .placeholder(R.drawable.ic_default)
                .animate(R.anim.scale_in_2).skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(new GlideReadImageFromSD(null,view.imageView, imageName, defaultImageName));

        } else if (!TextUtils.isEmpty(defaultImageName)) {
            // With no item image, the default file is loaded straight into the view, with only
            // disk caching turned off.
            Glide.with(context).load(new File(imageDir, defaultImageName+".jpeg"))
                .placeholder(R.drawable.ic_default)
                .animate(R.anim.scale_in_2)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(view.imageView);
        } else {
            // Neither name is known, so the bundled drawable replaces any image left on a recycled
            // row.
            view.imageView.setImageResource(R.drawable.ic_default);
        }

        return convertView;
    }

    /**
     * Adds the specified list to the end of the list.
     * @param list: The collection to add to the list.
     */
    public void addAll(ArrayList<MyOrderDetail> list)
    {
        // Appends in place, then notifyDataSetChanged makes the list view redraw with the new
        // rows.
        this.list.addAll(list);
        notifyDataSetChanged();
    }
}
