/*
 * Binds Order objects to row_order views showing the name, date, total amount in rials, and a
 * status icon with a label. The constructor parses four fixed status colors twice: once with the
 * flag used for back colors, once with the flag used for text colors. getView then only picks a
 * pair by status. Base text and background colors from Setting are applied only when a row is
 * first inflated. The per-order fields and the status styling are rebound on every call.
 */
package decom.catalog.order;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import decom.catalog.R;
import decom.catalog.model.Order;
import decom.catalog.model.Setting;
import decom.catalog.util.Constants;
import decom.catalog.widget.DecomRoundedImageView;
import decom.catalog.widget.DecomTextView;

import java.util.List;

public class AdapterOrder extends ArrayAdapter<Order> {

    /**
     * Same object passed to super, so appending through this field changes what the superclass
     * counts.
     */
    private List<Order> list;
    private LayoutInflater layoutInflater;
    /**
     * Kept so getView can read strings and parse colors without going back to the Context.
     */
    private final Resources res;


    /**
     * Tint for the order icon, one per status; the matching text fields below color the status
     * label.
     */
    private final int colorConfirm;
    private final int colorCanceled;
    private final int colorNotConfirm;
    private final int colorSuspend;
    private final int textColorSuspend;
    private final int textColorConfirm;
    private final int textColorCanceled;
    private final int textColorNotConfirm;

    /**
     * Supplies the base text and background colors applied to newly inflated rows.
     */
    private Setting setting;

    private static class ViewHolder {
        DecomTextView textOrderName;
        public DecomTextView textOrderDate, textOrderAmount,textOrderStatus;
        public DecomRoundedImageView image_order;
    }

    public AdapterOrder(Context context, List<Order> list, Setting setting) {
        super(context, 0, list);

        this.list = list;
        this.setting = setting;

        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        res = context.getResources();

        // Each hex string is parsed with true here and again with false below for the label color.
        colorConfirm = Constants.parseColor(res, "#4cd964", true);
        colorCanceled = Constants.parseColor(res, "#ff1300", true);
        colorNotConfirm = Constants.parseColor(res, "#ff9500", true);
        colorSuspend = Constants.parseColor(res, "#ff3300", true);

        textColorSuspend = Constants.parseColor(res, "#ff3300", false);
        textColorConfirm = Constants.parseColor(res, "#4cd964", false);
        textColorCanceled = Constants.parseColor(res, "#ff1300", false);
        textColorNotConfirm = Constants.parseColor(res, "#ff9500", false);
    }

    @Override
    public Order getItem(int position) {
        return list.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder view;
        Order order = list.get(position);

        if (convertView == null) {

            view = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.row_order, null);

            view.image_order = (DecomRoundedImageView)convertView.findViewById(R.id.image_order);
            view.textOrderName = (DecomTextView)convertView.findViewById(R.id.text_orderName);
            view.textOrderDate = (DecomTextView)convertView.findViewById(R.id.textOrderDate);
            view.textOrderAmount = (DecomTextView)convertView.findViewById(R.id.textOrderAmount);
            view.textOrderStatus  = (DecomTextView)convertView.findViewById(R.id.textOrderStatus);

            // Set only at inflation because these colors are the same for every order, so a
            // recycled row already has them.
            view.textOrderName.setTextColor(Constants.parseColor(res, setting.BaseTextColor, false));
            view.textOrderDate.setTextColor(Constants.parseColor(res, setting.BaseTextColor, false));
            view.textOrderAmount.setTextColor(Constants.parseColor(res, setting.BaseTextColor, false));
            view.textOrderStatus.setTextColor(Constants.parseColor(res, setting.BaseTextColor, false));

            view.textOrderName.setBackColor(Constants.parseColor(res, setting.MainBackgroundColor, true));
            view.textOrderDate.setBackColor(Constants.parseColor(res, setting.MainBackgroundColor, true));
            view.textOrderAmount.setBackColor(Constants.parseColor(res, setting.MainBackgroundColor, true));
            view.textOrderStatus.setBackColor(Constants.parseColor(res, setting.MainBackgroundColor, true));

            convertView.setBackgroundColor(Constants.parseColor(res, setting.MainBackgroundColor, true));

            convertView.setTag(view);

        } else {
            view = (ViewHolder) convertView.getTag();
        }

        view.textOrderName.setText(order.Name);
        view.textOrderDate.setText(order.OrderDate);

        // The amount comes from doubleToString(TotalAmount), followed by a space and the rial
        // string.
        view.textOrderAmount.setText(Constants.doubleToString(order.TotalAmount) + " " + res.getString(R.string.rial));

        // Reset on every call; the color filter set below tints this icon by status.
        view.image_order.setImageResource(R.drawable.ic_order_list);

        // Status is matched by exact string against the OrderStatus enum names. A value differing
        // only in case or spacing falls to the confirmed branch.
        if(!TextUtils.isEmpty(order.Status)) {
            if(TextUtils.equals(order.Status, Constants.OrderStatus.NotConfirm.name())) {
                view.image_order.setColorFilter(this.colorNotConfirm);
                view.textOrderStatus.setTextColor(this.textColorNotConfirm);
                view.textOrderStatus.setText(R.string.not_confirmed);
            } else if (TextUtils.equals(order.Status, Constants.OrderStatus.Cancel.name())) {
                view.image_order.setColorFilter(this.colorCanceled);
                view.textOrderStatus.setTextColor(this.textColorCanceled);
                view.textOrderStatus.setText(R.string.canceled);
            } else if (TextUtils.equals(order.Status, Constants.OrderStatus.Suspend.name())) {
                view.image_order.setColorFilter(this.colorSuspend);
                view.textOrderStatus.setTextColor(this.textColorSuspend);
                view.textOrderStatus.setText(R.string.suspend);
            } else {
                // Any non-empty status other than NotConfirm, Cancel and Suspend is shown as
                // confirmed.
                view.image_order.setColorFilter(this.colorConfirm);
                view.textOrderStatus.setTextColor(this.textColorConfirm);
                view.textOrderStatus.setText(R.string.confirmed);
            }
        } else {
            // A null or empty status is styled and labelled as not confirmed.
            view.image_order.setColorFilter(this.colorNotConfirm);
            view.textOrderStatus.setTextColor(this.textColorNotConfirm);
            view.textOrderStatus.setText(R.string.not_confirmed);
        }

        return convertView;
    }

    /**
     * Adds the specified list to the end of the list.
     * @param list: The collection to add to the list.
     */
    public void addAll(List<Order> list)
    {
        // Appends to the list shared with the superclass and notifies, so the list view redraws.
        this.list.addAll(list);
        notifyDataSetChanged();
    }
}
