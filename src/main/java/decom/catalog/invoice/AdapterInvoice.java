/*
 * Shows a list of invoices as rows; tapping a row opens that invoice's detail screen. The adapter
 * keeps a Context, the invoice list and a Setting that colours every row. The payload form of
 * onBindViewHolder calls through to the plain form, which binds the row, and then attaches the
 * click listener. The tapped invoice travels on the RippleDecoratorView itself: ViewHolder.bind
 * sets it and the listener reads it back.
 */
package decom.catalog.invoice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import decom.catalog.R;
import decom.catalog.model.Invoice;
import decom.catalog.model.Setting;
import decom.catalog.promotion.ActivityPromotion;
import decom.catalog.util.Constants;
import decom.catalog.widget.DecomTextView;
import decom.catalog.widget.RippleDecoratorView;

import java.util.ArrayList;
import java.util.List;

public class AdapterInvoice extends RecyclerView.Adapter<AdapterInvoice.ViewHolder> {
    private Context context;
    private ArrayList<Invoice> list;
    private Setting setting;


    public AdapterInvoice(Context context, ArrayList<Invoice> list,Setting setting) {
        this.context = context;
        this.list = list;
        this.setting=setting;

    }

    /**
     * Appends to the same list object passed to the constructor, so the caller's list grows too,
     * then redraws every row.
     */
    public void addAll(ArrayList<Invoice> _list) {
        list.addAll(_list);
        notifyDataSetChanged();

    }

    /**
     * This and getItemViewType only delegate, so rows have no stable ids and share one view type.
     */
    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_invoic_order, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
        // RecyclerView's default payload bind calls onBindViewHolder(holder, position), so the row
        // data and the ripple's invoice are set before the listener below reads them.
        super.onBindViewHolder(holder, position, payloads);

        holder.rippleDecoratorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The invoice is whatever bind last set on this view, so a recycled row opens the
                // invoice it currently shows.
                Invoice invoice = (Invoice) ((RippleDecoratorView) v).getObject();
                // ActivityPromotion shows the detail. The adapter's context must be an Activity,
                // since it is cast below to copy that activity's Intent extras.
                Intent i = new Intent(context, ActivityPromotion.class);
                // The list screen's extras (LauncherItem, ItemGroup, HomeImage) also head the
                // detail screen, whose mode comes from ActivityType.
                i.putExtras(((Activity) context).getIntent());
                i.putExtra("Invoice", invoice);
                i.putExtra("ActivityType", "InvoiceDetail");
                context.startActivity(i);
            }
        });
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder,final int position) {

        holder.bind(context , list.get(position) , setting);

    }

    @Override
    public int getItemCount() {
        return list.size();
    }



    public static class ViewHolder extends RecyclerView.ViewHolder {
        RippleDecoratorView rippleDecoratorView;
        DecomTextView textViewName;
        DecomTextView textViewDate;
        DecomTextView textViewAmount;
        public ImageView imageView;


        public ViewHolder(View itemView) {
            super(itemView);
            rippleDecoratorView = (RippleDecoratorView) itemView.findViewById(R.id.RippleDecoratorView);
            textViewName = (DecomTextView) itemView.findViewById(R.id.textViewName);
            textViewDate = (DecomTextView) itemView.findViewById(R.id.textViewDate);
            textViewAmount = (DecomTextView) itemView.findViewById(R.id.textViewAmount);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
        }

        /**
         * All three labels and the icon tint use setting.BaseTextColor, and the ripple view is
         * filled with MainBackgroundColor. The amount is TotalAmount passed through
         * Constants.doubleToString, with no currency string.
         */
        public void bind(Context context,Invoice invoice,Setting setting){
            rippleDecoratorView.setObject(invoice);
            textViewName.setText(invoice.Name);
            textViewDate.setText(invoice.OrderDate);
            textViewAmount.setText(Constants.doubleToString(invoice.TotalAmount));
            textViewName.setTextColor(Constants.parseColor(context.getResources(), setting.BaseTextColor, false));
            textViewDate.setTextColor(Constants.parseColor(context.getResources(), setting.BaseTextColor, false));
            textViewAmount.setTextColor(Constants.parseColor(context.getResources(), setting.BaseTextColor, false));
            imageView.setColorFilter(Constants.parseColor(context.getResources(), setting.BaseTextColor, true));

            rippleDecoratorView.setBackgroundColor(Constants.parseColor(context.getResources(), setting.MainBackgroundColor, true));

        }
    }




}
