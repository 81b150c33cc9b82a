/*
 * Shows the lines of one invoice: item name, quantity with its unit, line total in rials, and an
 * item image. The constructor resolves the setting's small default image name once through
 * TransactionImage. Every bind receives that name, so rows without their own ImageName share the
 * same fallback. Rows take their colours from the Setting, and addAll appends later pages to the
 * same list.
 */
package decom.catalog.invoice;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import decom.catalog.R;
import decom.catalog.model.InvoiceDetail;
import decom.catalog.model.Setting;
import decom.catalog.transaction.TransactionImage;
import decom.catalog.util.Constants;
import decom.catalog.widget.DecomRoundedImageView;
import decom.catalog.widget.DecomTextView;

import java.io.File;
import java.util.ArrayList;

public class AdapterInvoiceDetail extends RecyclerView.Adapter<AdapterInvoiceDetail.ViewHolder> {


    private Context context;
    private ArrayList<InvoiceDetail> list;
    private Setting setting;
    /**
     * Fixed for the adapter's lifetime; using a different default image needs a new adapter.
     */
    private final String defaultImageName;


    public AdapterInvoiceDetail(Context context, ArrayList<InvoiceDetail> list, Setting setting) {
        this.context = context;
        this.list = list;
        this.setting=setting;
        TransactionImage dbImage=new TransactionImage(this.context);
        // The lookup is keyed by setting.RecordID and the DefaultImageSmall type name. An empty
        // result makes rows without an ImageName show ic_default.
        defaultImageName = dbImage.getImageName(setting.RecordID, Constants.ImageType.DefaultImageSmall.name());
    }

    /**
     * Returns the live list, not a copy, and changes made through it are not drawn until the
     * adapter is notified.
     */
    public ArrayList<InvoiceDetail> getList() {
        return list;
    }

    /**
     * Appends to the list given to the constructor, which the caller also holds, then redraws all
     * rows.
     */
    public void addAll(ArrayList<InvoiceDetail> _list) {
        list.addAll(_list);
        notifyDataSetChanged();

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_invoice_detail, parent, false));

    }

    @Override
    public void onBindViewHolder(final ViewHolder holder,final int position) {
        // Passes the shared defaultImageName, so bind does no database lookup per row.
        holder.bind(context,list.get(position), setting, defaultImageName);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout relativeLayout;
        DecomTextView text_name;
        DecomTextView text_Quantity;
        DecomTextView text_totalAmount;
        DecomRoundedImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            relativeLayout = (RelativeLayout) itemView.findViewById(R.id.relative_Invoice_Detail);
            imageView = (DecomRoundedImageView) itemView.findViewById(R.id.image_item);
            text_name = (DecomTextView) itemView.findViewById(R.id.text_name);
            text_Quantity = (DecomTextView) itemView.findViewById(R.id.text_Quantity);
            text_totalAmount = (DecomTextView) itemView.findViewById(R.id.text_totalAmount);

        }
        /**
         * The background uses MainBackgroundColor and all three texts use BaseTextColor, parsed
         * again on each bind.
         */
        public void bind(Context context ,final InvoiceDetail invoice ,final Setting setting ,final String defaultImageName){

            text_name.setText(invoice.ItemName);
            relativeLayout.setBackgroundColor(Constants.parseColor(context.getResources(), setting.MainBackgroundColor, true));
            text_name.setTextColor(Constants.parseColor(context.getResources(), setting.BaseTextColor, false));
            text_Quantity.setTextColor(Constants.parseColor(context.getResources(), setting.BaseTextColor, false));
            text_totalAmount.setTextColor(Constants.parseColor(context.getResources(), setting.BaseTextColor, false));
            // The quantity text is Constants.doubleToString(Quantity), followed by a space and
            // UnitName only when UnitName is non-empty. The total adds the rial string in the same
            // way.
            String text=Constants.doubleToString(invoice.Quantity);
            if(!TextUtils.isEmpty(invoice.UnitName))
                text=text+" "+invoice.UnitName;
            text_Quantity.setText( text);
            text_totalAmount.setText(Constants.doubleToString(invoice.TotalAmount) + " " + context.getResources().getString(R.string.rial));
            // The image is Constants.Image_URL + ImageName + ".jpeg", never cached on disk.
            if (!TextUtils.isEmpty(invoice.ImageName)) {
                // Glide is bound to the image view's context rather than the adapter's. Unlike the
                // fallback load, this one sets no placeholder or animation.
                Glide
                        .with(imageView.getContext())
                        .load(Constants.Image_URL + invoice.ImageName + ".jpeg")
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(imageView);

            } else {
                // The default image is the stored file Constants.ImageDir + "/" + name + ".jpeg".
                // ic_default is the placeholder while loading and the image when no default name
                // exists.
                if (!TextUtils.isEmpty(defaultImageName)) {
                    Glide
                            .with(imageView.getContext())
                            .load(new File(Constants.ImageDir + "/" + defaultImageName + ".jpeg"))
                            .placeholder(R.drawable.ic_default)
                            .animate(R.anim.scale_in)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(imageView);
                } else
                    imageView.setImageResource(R.drawable.ic_default);
            }
        }
    }
}
