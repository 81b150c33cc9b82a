/*
 * Shows a quantity dialog for one catalog item in an order and writes the result as an
 * order-detail row. setItem must run before the dialog is created, because onCreateDialog reads
 * item and orderID at once. The "setting" argument supplies the order-wide limits and the default
 * image. The dialog is styled from the item's colors, and the quantity field is reformatted and
 * checked against a per-item cap on each edit. Save checks order-wide limits before inserting or
 * updating the row; Save and Delete both close the dialog and then notify the host activity or the
 * registered OrderListener.
 */
package decom.catalog.order;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import decom.catalog.R;
import decom.catalog.model.Item;
import decom.catalog.model.ItemGroup;
import decom.catalog.model.MyOrderDetail;
import decom.catalog.model.Setting;
import decom.catalog.transaction.TransactionImage;
import decom.catalog.transaction.TransactionMyOrderDetail;
import decom.catalog.util.Constants;
import decom.catalog.util.DialogCreator;
import decom.catalog.util.GlideReadImageFromSD;
import decom.catalog.widget.DecomButton;
import decom.catalog.widget.DecomRoundedImageView;
import decom.catalog.widget.DecomTextView;
import decom.material.MaterialEditText;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.UUID;

public class FragmentOrderDialog extends DialogFragment {

    private Item item;
    private ItemGroup itemGroup;
    private Resources res;
    private MaterialEditText editText;
    private DecomTextView textName, textTotalPrice;
    private DecomTextView textViewEdit;
    private NumberFormat dec;
    private DecomButton btnSave, btnDelete;
    private DecomRoundedImageView imageView;
    private Setting setting;
    private DialogCreator dialogCreator;
    /**
     * Order whose detail rows are read and written; paired with item.RecordID to find this item's
     * row.
     */
    private String orderID;
    private TransactionMyOrderDetail dBOrderDetail;
    /**
     * Row loaded by setViews when the item is already in the order; Delete removes it by its
     * RecordID.
     */
    private MyOrderDetail orderDetail;
    /**
     * True when setViews found a stored row; Delete only touches the database in this mode.
     */
    private boolean editMode = false;
    /**
     * Line amounts (unit price times quantity) for the entered quantity and for the stored row;
     * checkOrderValidate uses their difference in edit mode.
     */
    private double amountForvalidate, oldAmountForvalidate;
    /**
     * Used for change notification only when the host activity does not itself implement
     * OrderListener.
     */
    private OrderListener listener;
    private int backColor, nameColor;


    public void setListener(OrderListener listener) {
        this.listener = listener;
    }

    /**
     * Must be called before the dialog is created, since onCreateDialog dereferences item without
     * a null check.
     */
    public void setItem(Item _item, ItemGroup _itemGroup, String _orderID) {
        this.item = _item;
        this.itemGroup = _itemGroup;
        this.orderID = _orderID;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Created first because setViews and both button handlers read and write order-detail rows
        // through it.
        dBOrderDetail = new TransactionMyOrderDetail(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View v = inflater.inflate(
                R.layout.fragment_order_dialog, null, false);

        res = getActivity().getResources();

        // setImage reads setting.RecordID and checkOrderValidate reads its limits.
        Bundle bundle = getArguments();
        if (bundle != null) {
            setting = (Setting) bundle.getSerializable("setting");
        }
        textName = (DecomTextView) v.findViewById(R.id.textViewName);
        DecomTextView textPrice = (DecomTextView) v.findViewById(R.id.textViewPrice);
        textTotalPrice = (DecomTextView) v.findViewById(R.id.textViewTotal);
        textViewEdit = (DecomTextView) v.findViewById(R.id.textViewEdit);
        editText = (MaterialEditText) v.findViewById(R.id.editTextQuantity);
        btnDelete = (DecomButton) v
                .findViewById(R.id.btnDelete);
        btnSave = (DecomButton) v
                .findViewById(R.id.btnSave);

        imageView = (DecomRoundedImageView) v
                .findViewById(R.id.imageObject);

        // Item colors are parsed once here and reused by the text views, buttons, edit field and
        // background shapes below.
        backColor = Constants.parseColor(getResources(), item.BackColor, true);
        nameColor = Constants.parseColor(getResources(), item.NameColor, false);
        int priceColor = Constants.parseColor(getResources(), item.DiscountColor, false);

        textName.setTextColor(nameColor);
        textName.setBackgroundColor(backColor);
        textViewEdit.setTextColor(backColor);
        textPrice.setTextColor(priceColor);


        textTotalPrice.setTextColor(nameColor); // Set text color
        textTotalPrice.setBackgroundColor(backColor);

        // Gives the quantity field its normal colors and unit label, plus a digit keypad for Int
        // items; the watcher calls it again to undo setErrorEditText.
        setNormalEditText();

        textPrice.setText(Constants.doubleToString(item.PriceDiscount)
                + " " + res.getString(R.string.rial));

        if (TextUtils.equals(Constants.LanguageDirection.LTR.name(), Constants.CurrentLanguage.Direction)) {
            btnDelete.setTypeface(Constants.FontTitleFA);
            btnSave.setTypeface(Constants.FontTitleFA);
        } else {
            btnDelete.setTypeface(Constants.FontTitleEN);
            btnSave.setTypeface(Constants.FontTitleEN);
        }
        btnDelete.setTextSize(res.getDimensionPixelSize(R.dimen.textSize4));
        btnSave.setTextSize(res.getDimensionPixelSize(R.dimen.textSize4));

        // Both buttons get a transparent fill with a nameColor border and nameColor text.
        createLayerList(btnDelete);
        createLayerList(btnSave);

        setImage();

        // Locale.US fixes '.' as the decimal point and ',' for grouping whatever the device
        // locale, which matches the watcher's clean-up; the pattern keeps up to three fraction
        // digits, so 1234.5 becomes "1,234.5".
        dec = DecimalFormat.getNumberInstance(Locale.US);
        if (dec instanceof DecimalFormat) {
            ((DecimalFormat) dec).applyPattern("#,###.###");
        }
        dec.setGroupingUsed(true);
        final Dialog d = new Dialog(getActivity());
        dialogCreator = new DialogCreator();

        Window window = d.getWindow();
        // requestFeature has to come before setContentView below, or the window rejects it.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        d.setCanceledOnTouchOutside(true);
        window.setBackgroundDrawable(res
                .getDrawable(R.drawable.fragment_dialog_shape));

        // These casts assume the layout gives the root, textViewEdit and textPrice
        // GradientDrawable backgrounds; any other drawable type throws ClassCastException.
        GradientDrawable shape = (GradientDrawable) v.getBackground();
        shape.setColor(backColor);

        shape = (GradientDrawable) textViewEdit.getBackground();
        shape.setColor(nameColor);
        shape.setStroke(res.getDimensionPixelSize(R.dimen.border_height), nameColor);


        shape = (GradientDrawable) textPrice.getBackground();
        shape.setColor(backColor);
        shape.setStroke(res.getDimensionPixelSize(R.dimen.border_height), priceColor);


        // Reformats the quantity on every edit, re-checks the per-item cap and recomputes the
        // total. It is attached after dec exists and before setViews, so the initial quantity set
        // there passes through it.
        editText.addTextChangedListener(new TextWatcher() {

            // Tracks the error styling, so normal styling and the Save button are restored only
            // once when the value drops back under the cap.
            boolean isError = false;

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                double d;
                String formatted;
                // preValue holds the text this watcher last wrote, so a change equal to it is
                // skipped.
                if (!s.toString().equals(editText.preValue)) {
                    // Detached while it rewrites the text, so the setText below does not re-enter;
                    // both branches re-attach it.
                    editText.removeTextChangedListener(this); // Remove listener
                    // Removes grouping commas, so "1,234" becomes "1234" before parsing.
                    String cleanString = s.toString().replaceAll("[^\\d^.]", "");

                    try {
                        editText.preValue = cleanString;

                        // Int items parse as integers, so "1.5" throws and gives 0 with preValue
                        // "0"; an empty field also ends up as 0.
                        if (TextUtils.equals(item.DataType, Constants.DataType.Int.name())) {
                            d = Integer.parseInt(cleanString);
                        } else {
                            d = Double.parseDouble(cleanString);
                        }
                    } catch (NumberFormatException e) {
                        d = 0;
                        editText.preValue = "0";
                    }


                    // dec drops a trailing point and trailing fraction zeros, so the branches
                    // below re-append what the user is still typing: "2." gives "2" plus "." and
                    // "2.00" gives "2" plus ".00".
                    formatted = dec.format(d);
                    if (editText.preValue.endsWith(".")) {
                        int index = editText.preValue.indexOf('.');
                        String str1 = editText.preValue.substring(index);
                        formatted = formatted + str1;
                    } else if (editText.preValue.endsWith(".0")) {
                        int index = editText.preValue.indexOf('.');
                        String str1 = editText.preValue.substring(index);
                        formatted = formatted + str1;
                    } else if (editText.preValue.endsWith(".00")) {
                        int index = editText.preValue.indexOf('.');
                        String str1 = editText.preValue.substring(index);
                        formatted = formatted + str1;
                    } else if (editText.preValue.endsWith(".000")) {
                        formatted = dec.format(d);
                        formatted = formatted + ".0";
                    } else {
                        // Other fractions ending in zero get one zero back: "2.50" formats to
                        // "2.5", then becomes "2.50".
                        if (editText.preValue.contains(".")
                                && editText.preValue.endsWith("0")
                                && !editText.preValue
                                .endsWith(".0000")) {
                            formatted = formatted + "0";
                        }
                    }

                    // Stored first so the text now set equals preValue.
                    editText.preValue = formatted;
                    editText.setText(formatted);
                    // Input is accepted up to the item's MaxQuantity, or up to 1000 when it has
                    // none. Otherwise save is disabled and the error label is shown.
                    if (Constants.stringToDouble(editText.getText().toString()) <= (item.MaxQuantity > 0 ? item.MaxQuantity : 1000)) {
                        if (isError) {
                            isError = false;
                            btnSave.setEnabled(true);
                            setNormalEditText();
                        }

                        // Keeps the cursor after the reformatted text.
                        editText.setSelection(editText.getText().length());
                        editText.addTextChangedListener(this); // Add listener

                        // Total is the discounted unit price times the quantity, e.g. 2,500 × 3 =
                        // 7,500.
                        double totalPrice = item.PriceDiscount
                                * Constants.stringToDouble(editText.getText()
                                .toString());
                        textTotalPrice.setText(Constants.doubleToString(totalPrice)
                                + " " + res.getString(R.string.rial));
                    } else {
                        // The total keeps its last valid value while the field is over the cap.
                        isError = true;
                        setErrorEditText();
                        btnSave.setEnabled(false);
                        editText.addTextChangedListener(this); // Add listener
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void afterTextChanged(Editable s) {
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays 0 if the text cannot be converted, so the check below rejects it.
                double quantity = 0;
                try {
                    quantity = Constants.stringToDouble(editText.getText()
                            .toString());
                } catch (Exception e) {

                }

                // Zero or negative quantities keep the dialog open and replace the unit label with
                // the invalid message.
                if (quantity <= 0) {
                    editText.setFloatingLabelText(getString(R.string.invalid));
                } else {
                    // The row is looked up again instead of reusing orderDetail, so insert versus
                    // update follows the database at click time.
                    MyOrderDetail _orderDetail = dBOrderDetail.getOrderDetail(orderID, item.RecordID);
                    if (_orderDetail == null) {
                        // Set before validating, because checkOrderValidate reads it from the
                        // field.
                        amountForvalidate = item.PriceDiscount * quantity;
                        String orderError = checkOrderValidate(editMode);
                        if (TextUtils.isEmpty(orderError)) {
                            _orderDetail = new MyOrderDetail();
                            _orderDetail.RecordID = UUID.randomUUID().toString();
                            _orderDetail.OrderID = orderID;
                            _orderDetail.ItemID = item.RecordID;
                            _orderDetail.Quantity = quantity;
                            // TotalAmount stores the unit price, not the line total; setViews
                            // multiplies it by Quantity to get the line amount.
                            _orderDetail.TotalAmount = item.PriceDiscount;
                            dBOrderDetail.insertOrderDetail(_orderDetail);
                        } else {
                            dialogCreator.showToast(getActivity(), orderError, setting);
                        }
                    } else {
                        amountForvalidate = item.PriceDiscount * quantity;
                        String orderError = checkOrderValidate(editMode);
                        if (TextUtils.isEmpty(orderError)) {
                            // Only Quantity changes; the stored unit price is kept.
                            _orderDetail.Quantity = quantity;
                            dBOrderDetail.updateOrderDetail(_orderDetail);
                        } else {
                            dialogCreator.showToast(getActivity(), orderError, setting);
                        }
                    }
                    // Runs whether or not the row was written, so a failed validation shows the
                    // toast and still closes the dialog.
                    getDialog().dismiss();

                    // A host activity that implements OrderListener takes priority; the listener
                    // from setListener is used only otherwise, so at most one is notified.
                    if (getActivity() != null
                            && getActivity() instanceof OrderListener) {
                        ((OrderListener) getActivity())
                                .onOrderDetailChanged();
                    } else if (listener != null) {
                        listener.onOrderDetailChanged();
                    }

                }
            }
        });


        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside edit mode nothing is stored yet and setViews labels this button cancel,
                // so it only closes the dialog.
                if (editMode) {
                    dBOrderDetail.deleteBy(orderDetail.RecordID);
                }

                getDialog().dismiss();

                if (getActivity() != null
                        && getActivity() instanceof OrderListener) {
                    ((OrderListener) getActivity())
                            .onOrderDetailChanged();
                } else if (listener != null) {
                    listener.onOrderDetailChanged();
                }
            }
        });


        // Runs after the watcher is attached, so the quantity it sets is formatted and the total
        // filled in.
        setViews();


        d.setCanceledOnTouchOutside(true);
        // The keyboard is requested once the dialog is shown, when the field is attached to a
        // window.
        d.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        d.setContentView(v);
        return d;
    }

    /**
     * Makes the button's own shape background transparent, with a nameColor border of
     * border_height2 and nameColor text.
     */
    private void createLayerList(DecomButton button) {
        GradientDrawable shape = (GradientDrawable) button.getBackground();
        shape.setColor(Color.TRANSPARENT);


        LayerDrawable drawable_normal = (LayerDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.selector_btn_normal);
        final GradientDrawable shapeNormal = (GradientDrawable) drawable_normal.findDrawableByLayerId(R.id.item_normal);
        shapeNormal.setColor(backColor);


        LayerDrawable drawable_pressed = (LayerDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.selector_btn_pressed);
        GradientDrawable gd = (GradientDrawable) drawable_pressed.findDrawableByLayerId(R.id.item_pressed);
        gd.setColor(backColor);

        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, drawable_pressed);
        stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, drawable_normal);

        button.setTextColor(nameColor);
        shape.setStroke(res.getDimensionPixelSize(R.dimen.border_height2), nameColor);

    }

    /**
     * Chooses edit or new mode from the stored row for this order and item, and sets the labels,
     * starting quantity and oldAmountForvalidate to match.
     */
    private void setViews() {
        orderDetail = dBOrderDetail.getOrderDetail(orderID,
                item.RecordID);
        if (orderDetail != null) {

            textViewEdit.setText(getString(R.string.edit2));
            textName.setText(item.Name);

            textViewEdit.setVisibility(View.VISIBLE);
            // Fires the quantity watcher, which formats the value and fills in the total.
            editText.setText(Constants.doubleToString(orderDetail.Quantity));
            editMode = true;
            // Line amount already in the order, which checkOrderValidate subtracts when the
            // quantity changes.
            oldAmountForvalidate = orderDetail.TotalAmount * orderDetail.Quantity;
            btnSave.setText(getString(R.string.edit2));
            btnDelete.setText(getString(R.string.delete));
        } else {
            editMode = false;
            textName.setText(item.Name);
            // New entries start at a quantity of 1.
            editText.setText("1");
            btnSave.setText(getString(R.string.save));
            btnDelete.setText(getString(R.string.cancel));
        }
    }

    /**
     * Loads the item's active image from Constants.ImageDir as "<name>.jpeg". When the item has no
     * image, the setting's small default image is loaded instead, and when neither exists the
     * bundled ic_default is shown.
     */
    private void setImage() {
        File direct = new File(Constants.ImageDir);

        TransactionImage dbImage = new TransactionImage(getActivity());

        String imageName = dbImage.getImageName(item.RecordID,
                Constants.ImageType.ActiveImage.name());
        String defaultImageName = dbImage.getImageName(setting.RecordID,
                Constants.ImageType.DefaultImageSmall.name());

        // Both item-image loads skip Glide's memory and disk caches, so the file is read from
        // storage each time; only the Default item theme adds the scale-in animation.
        if (!TextUtils.isEmpty(imageName)) {
            if (TextUtils.equals(itemGroup.ItemTheme, Constants.ItemTheme.Default
                    .name())) {
                Glide.with(getActivity())
                        .load(new File(direct, imageName + ".jpeg"))
                        .asBitmap()
                        .placeholder(R.drawable.ic_default)
                        .animate(R.anim.scale_in_2)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(new GlideReadImageFromSD(null, imageView,
                                imageName, defaultImageName));

            } else {
                Glide.with(getActivity())
                        .load(new File(direct, imageName + ".jpeg"))
                        .asBitmap()
                        .placeholder(R.drawable.ic_default)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(new GlideReadImageFromSD(null, imageView,
                                imageName, defaultImageName));

            }
        } else {
            if (!TextUtils.isEmpty(defaultImageName)) {
                Glide.with(getActivity())
                        .load(new File(direct, defaultImageName + ".jpeg"))
                        .placeholder(R.drawable.ic_default)
                        .animate(R.anim.scale_in_2)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(imageView);

            } else {
                imageView.setImageResource(R.drawable.ic_default);
            }
        }
    }

    /**
     * Restores the normal look: backColor at 30% alpha behind the field, nameColor text and
     * accent, nameColor at 70% alpha for the underline, and UnitName as the floating label; Int
     * items get the phone keypad.
     */
    private void setNormalEditText() {
        editText.setSelected(true);
        editText.selectAll();

        if (TextUtils.equals(item.DataType,
                Constants.DataType.Int.name())) {
            editText.setInputType(InputType.TYPE_CLASS_PHONE);

        }
        editText.setBackgroundColor(Constants.adjustAlpha(backColor, 0.3f));
        editText.setFloatingLabelPadding(0);
        editText.setPrimaryColor(nameColor);
        editText.setTextColor(nameColor);
        editText.setUnderlineColor(Constants.adjustAlpha(nameColor, 0.7f));
        editText.setFloatingLabel(2);
        editText.setFloatingLabelText(item.UnitName);
    }

    /**
     * Paints the field red and shows the max-order message built from the limit the check applies
     * (MaxQuantity, or 1000 when it has none) and UnitName.
     */
    private void setErrorEditText() {
        if (TextUtils.equals(item.DataType,
                Constants.DataType.Int.name())) {
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
        }

        editText.setSelected(true);
        editText.focusSearch(View.FOCUS_RIGHT);
        editText.setTextColor(Color.RED);
        editText.setUnderlineColor(Color.RED);
        editText.setPrimaryColor(Color.RED);
        editText.setFloatingLabel(2);
        editText.setFloatingLabelText(res.getString(R.string.error_max_order)
                + (item.MaxQuantity > 0 ? item.MaxQuantity : 1000) + " " + item.UnitName + " "
                + res.getString(R.string.is));
    }

    /**
     * Returns a message naming each order-wide limit the save would exceed, or null when none is;
     * a limit of zero or less is not checked. When both are exceeded, the two parts are joined by
     * a line break and the "and" string. The parameter hides the field of the same name.
     */
    private String checkOrderValidate(boolean editMode) {
        String errorMessage;
        boolean hasError = false;
        boolean breakLine = false;
        errorMessage = res.getString(R.string.error_max_order) + " ";

        int orderCount = dBOrderDetail.getOrderCount();
        double orderAmount = dBOrderDetail.getOrderAmount();

        // In edit mode the count is reduced by one and the amount is shifted by the new amount
        // minus the line's stored amount. A new line adds one to the count and its full amount.
        if (editMode) {
            orderCount = orderCount - 1;
            orderAmount = orderAmount + (amountForvalidate - oldAmountForvalidate);
        } else {
            orderCount = orderCount + 1;
            orderAmount = orderAmount + amountForvalidate;
        }

        // Example: MaxOrderAmount 100,000, order amount 80,000, editing a line from 10,000 to
        // 30,000 gives 80,000 + 20,000 = 100,000, which is not over the limit.
        if (setting.MaxOrderAmount > 0
                && setting.MaxOrderAmount < orderAmount) {
            errorMessage = errorMessage + setting.MaxOrderAmount
                    + " " + res.getString(R.string.rial) + " "
                    + res.getString(R.string.is);
            hasError = true;
            breakLine = true;
        }

        if (setting.MaxOrderCount > 0
                && setting.MaxOrderCount < orderCount) {
            if (breakLine) {
                errorMessage = errorMessage + "\n "
                        + res.getString(R.string.and) + " "
                        + res.getString(R.string.error_max_order) + " ";
            }
            errorMessage = errorMessage + setting.MaxOrderCount
                    + " " + res.getString(R.string.article) + " "
                    + res.getString(R.string.is);
            hasError = true;
        }

        // Callers test the result with TextUtils.isEmpty, which treats null as empty.
        if (!hasError) {
            errorMessage = null;
        }

        return errorMessage;
    }

}
