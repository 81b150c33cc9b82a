/*
 * Shows a list of FeatureOrder items in a RecyclerView, one row per item, laid out by its
 * InputType as a number field, picker, image, colour swatch, text value or tick/cross toggle.
 * onCreateViewHolder picks the layout, the ViewHolder finds the views that layout has, and bind
 * fills them with starting values; the payload onBindViewHolder then attaches the click and text
 * listeners. Every change a user makes is written into three maps shared by all rows, and the
 * whole set is handed to the SetItemPrice callback. The maps keep each row's latest choice: by
 * RecordID for the chosen key and its value, and by Code for selectable features and typed
 * numbers.
 */
package decom.catalog.feature;

import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import decom.catalog.R;
import decom.catalog.model.FeatureMap;
import decom.catalog.model.FeatureOrder;
import decom.catalog.util.Constants;
import decom.catalog.util.GlideSaveImageFromURL;
import decom.catalog.widget.DecomEditText;
import decom.catalog.widget.DecomRoundedImageView;
import decom.catalog.widget.DecomTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdapterFeatureOrder extends RecyclerView.Adapter<AdapterFeatureOrder.ViewHolder> {

    /**
     * Per RecordID, the Value of the FeatureMap entry a user chose, or the number typed into an
     * edit text; filled by the listeners below and never cleared in this adapter.
     */
    private final HashMap<String, Double> mapValue;
    /**
     * Held by reference, not copied, so addAll appends to the same list the caller passed in.
     */
    private ArrayList<FeatureOrder> list;
    private Context context;
    /**
     * Receives all three maps after a change; the adapter only calls it and reads nothing back.
     */
    private FragmentFeatureView.SetItemPrice setItemPrice;
    /**
     * Keyed by feature Code rather than RecordID; the picker and toggle write it only when
     * IsSelectable is 1, while the edit text writes it on every change.
     */
    private Map<String, Double> map;
    /**
     * Per RecordID, the chosen key as text: a FeatureMap Key, "True" or "False" for toggles, or
     * the raw typed number.
     */
    private Map<String , String> mapRecordId;

    /**
     * All three maps start empty here and live as long as the adapter, so choices persist while
     * rows scroll off and back.
     */
    public AdapterFeatureOrder(Context context, ArrayList<FeatureOrder> list , FragmentFeatureView.SetItemPrice setItemPrice) {
        this.context=context;
        this.list=list;
        this.setItemPrice=setItemPrice;
        map=new HashMap<>();
        mapRecordId=new HashMap<>();
        mapValue=new HashMap<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        ViewHolder viewHolder=null;
        // viewType is the position (see getItemViewType), so the item at that position decides
        // which layout is inflated.
        FeatureOrder featureOrder=list.get(viewType);
        if(TextUtils.equals(featureOrder.InputType, Constants.FeatureTypes.INT.name())){
            // INT and DOUBLE inflate the same number layout; the type string passed along is what
            // lets the holder set them up differently.
            viewHolder=new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.feature_view_number, parent, false), Constants.FeatureTypes.INT.name());
        }
        else if(TextUtils.equals(featureOrder.InputType, Constants.FeatureTypes.DOUBLE.name())){
            viewHolder=new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.feature_view_number, parent, false), Constants.FeatureTypes.DOUBLE.name());
        }
        else if (TextUtils.equals(featureOrder.InputType, Constants.FeatureTypes.IMAGE.name())) {
            viewHolder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.feature_view_image, parent, false), Constants.FeatureTypes.IMAGE.name());
        }
        else if (TextUtils.equals(featureOrder.InputType, Constants.FeatureTypes.COLOR.name())) {
            viewHolder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.feature_view_color, parent, false), Constants.FeatureTypes.COLOR.name());
        }
        else if (TextUtils.equals(featureOrder.InputType, Constants.FeatureTypes.TEXT.name())) {
            viewHolder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.feature_view_text, parent, false), Constants.FeatureTypes.TEXT.name());
        }
        else if (TextUtils.equals(featureOrder.InputType, Constants.FeatureTypes.BOOLEAN.name())) {
            viewHolder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.feature_view_boolean, parent, false), Constants.FeatureTypes.BOOLEAN.name());
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Reached through the payload overload's super call before any listener is attached, so
        // bind only sets the starting look and state.
        holder.bind(list.get(position),context);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position, List<Object> payloads) {
        // RecyclerView's default payload overload forwards to the two-argument onBindViewHolder,
        // so bind runs here first and the listeners below see the holder's freshly set isTrue and
        // views.
        super.onBindViewHolder(holder, position, payloads);
        final FeatureOrder featureOrder = list.get(position);

        // Only BOOLEAN rows have the toggle image; a tap anywhere on the row flips it.
        if (holder.imageView_Feature_View_boolean != null && TextUtils.equals(featureOrder.InputType, Constants.FeatureTypes.BOOLEAN.name())) {

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Flips the state; mapValue takes the Value of the entry whose Key is the new
                    // state's name and keeps its old value if no entry matches. Example: entries
                    // True=15.0 and False=0.0, starting on the cross: a tap shows the tick,
                    // mapRecordId gets "True" and mapValue gets 15.0.
                    if (holder.isTrue) {
                        holder.imageView_Feature_View_boolean.setImageResource(R.drawable.ic_cross);
                        holder.isTrue = false;
                        mapRecordId.put(featureOrder.RecordID,BooleanValue.False.name());
                        for (FeatureMap featureMap : featureOrder.FeatureMap) {
                            if (TextUtils.equals(featureMap.Key, BooleanValue.False.name()))
                            mapValue.put(featureOrder.RecordID, featureMap.Value);
                        }
                    }
                    else {
                        holder.imageView_Feature_View_boolean.setImageResource(R.drawable.ic_tick);
                        holder.isTrue = true;
                        for (FeatureMap featureMap : featureOrder.FeatureMap) {
                            if (TextUtils.equals(featureMap.Key, BooleanValue.True.name()))
                            mapValue.put(featureOrder.RecordID, featureMap.Value);
                        }
                        mapRecordId.put(featureOrder.RecordID,BooleanValue.True.name());
                    }
                    // Only selectable toggles feed map by Code, using the same key-name lookup as
                    // above.
                    if (featureOrder.IsSelectable == 1) {
                        String key;
                        if (holder.isTrue)
                            key = BooleanValue.True.name();
                        else
                            key = BooleanValue.False.name();

                        for (FeatureMap f : featureOrder.FeatureMap)
                            if (TextUtils.equals(key, f.Key))
                                map.put(featureOrder.Code, f.Value);
                    }
                    // Unlike the picker below, a toggle reports to the callback even when the
                    // feature is not selectable.
                    setItemPrice.ItemPrice(map,mapRecordId,mapValue);
                }
            });
        }
        // Every type except BOOLEAN looks up the more arrow, so for those rows this row-wide click
        // listener is the one that handles taps.
        if (holder.imageView_Feature_View_more != null)
        {
            // The tag is set just before the listener, so the getTag check below passes for this
            // item.
            holder.itemView.setTag(featureOrder);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    if (v.getTag() != null) {

                        // A picker opens only when there is a choice; with one entry or none the
                        // tap does nothing, which matches the arrow bind hides in that case.
                        if (featureOrder.FeatureMap.size() > 1)
                        {

                            // The view's context must be an AppCompatActivity for this cast; the
                            // dialog uses its framework FragmentManager and receives the whole
                            // FeatureOrder serialized under "FeatureOrder".
                            FragmentManager fragmentManager = ((AppCompatActivity) v.getContext()).getFragmentManager();
                            FragmentFeatureSelection fragmentFeatureSelection = new FragmentFeatureSelection();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("FeatureOrder", featureOrder);
                            fragmentFeatureSelection.setArguments(bundle);
                            fragmentFeatureSelection.show(fragmentManager, null);

                            // The listener is set after show; position is an index into this
                            // featureOrder's FeatureMap, and type tells which view to update.
                            fragmentFeatureSelection.setListener(new FragmentFeatureSelection.OnItemSelected() {
                                @Override
                                public void onItemSelected(int position, String type) {

                                    // Each branch records the picked Key in mapRecordId and its
                                    // Value in mapValue and updates the row's view; only
                                    // selectable features also write map by Code and call the
                                    // callback, otherwise the choice waits in the maps until a
                                    // later change reports them.
                                    if (TextUtils.equals(Constants.FeatureTypes.TEXT.name(), type)) {

                                        mapRecordId.put(featureOrder.RecordID, featureOrder.FeatureMap.get(position).Key);
                                        mapValue.put(featureOrder.RecordID, featureOrder.FeatureMap.get(position).Value);
                                        // The picked Key replaces the text bind showed, so the row
                                        // reflects the choice without a rebind.
                                        holder.textView_value_Feature_View.setText(featureOrder.FeatureMap.get(position).Key);

                                        if (featureOrder.IsSelectable == 1) {

                                            map.put(featureOrder.Code, featureOrder.FeatureMap.get(position).Value);
                                            setItemPrice.ItemPrice(map, mapRecordId,mapValue);
                                        }

                                    } else if (TextUtils.equals(Constants.FeatureTypes.DOUBLE.name(), type) || TextUtils.equals(Constants.FeatureTypes.INT.name(), type)) {

                                        // Same handling as TEXT: the number is shown as the Key
                                        // string in the value text, not typed into the edit text.
                                        mapRecordId.put(featureOrder.RecordID, featureOrder.FeatureMap.get(position).Key);
                                        mapValue.put(featureOrder.RecordID, featureOrder.FeatureMap.get(position).Value);
                                        holder.textView_value_Feature_View.setText(featureOrder.FeatureMap.get(position).Key);

                                        if (featureOrder.IsSelectable == 1) {
                                            map.put(featureOrder.Code, featureOrder.FeatureMap.get(position).Value);
                                            setItemPrice.ItemPrice(map, mapRecordId,mapValue);
                                        }

                                    } else if (TextUtils.equals(Constants.FeatureTypes.IMAGE.name(), type)) {

                                        // The Key is also the image file name: key "red" loads
                                        // Image_URL + "red.jpeg" with the disk cache off, and an
                                        // empty key shows the default drawable instead.
                                        String name = featureOrder.FeatureMap.get(position).Key;
                                        mapRecordId.put(featureOrder.RecordID, name);
                                        mapValue.put(featureOrder.RecordID, featureOrder.FeatureMap.get(position).Value);
                                        if (!TextUtils.isEmpty(name)) {
                                            Glide.with(context)
                                                    .load(Constants.Image_URL+name+".jpeg")
                                                    .asBitmap()
                                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                                    .into(new GlideSaveImageFromURL(holder.imageView_Feature_View, name, ""));
                                        } else {
                                            holder.imageView_Feature_View.setImageResource(R.drawable.ic_default);
                                        }
                                        if (featureOrder.IsSelectable == 1) {
                                            map.put(featureOrder.Code, featureOrder.FeatureMap.get(position).Value);
                                            setItemPrice.ItemPrice(map, mapRecordId,mapValue);
                                        }
                                    } else if (TextUtils.equals(Constants.FeatureTypes.COLOR.name(), type)) {

                                        mapRecordId.put(featureOrder.RecordID, featureOrder.FeatureMap.get(position).Key);
                                        mapValue.put(featureOrder.RecordID, featureOrder.FeatureMap.get(position).Value);
                                        // The colour is applied as a filter tint over the drawable
                                        // bind set, not as a new image.
                                        holder.imageView_Feature_View.setColorFilter(Constants.parseColor(context.getResources(), featureOrder.FeatureMap.get(position).Key, true));
                                        if (featureOrder.IsSelectable == 1) {
                                            map.put(featureOrder.Code, featureOrder.FeatureMap.get(position).Value);
                                            setItemPrice.ItemPrice(map, mapRecordId,mapValue);
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
        // Only INT and DOUBLE holders have the edit text, and every text change is reported
        // whatever IsSelectable is.
        if (holder.editText_feature_View != null) {

            holder.editText_feature_View.setTag(featureOrder);
            holder.editText_feature_View.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    String text = holder.editText_feature_View.getText().toString();
                    if (!TextUtils.isEmpty(text))
                        text.trim();

                    // Empty input, or a lone sign or point with no digit yet, counts as zero:
                    // mapRecordId gets "0.0", and mapValue and map get 0.0.
                    if (!TextUtils.isEmpty(text) && text.matches(".*\\d.*")) {
                        // For input with a digit, such as "2.5", mapRecordId keeps the text "2.5"
                        // while mapValue and map both get 2.5; map is keyed by Code, so rows
                        // sharing a Code overwrite each other there.
                        mapRecordId.put(featureOrder.RecordID,text);
                        mapValue.put(featureOrder.RecordID, Double.parseDouble(text));
                        map.put(featureOrder.Code, Double.parseDouble(text));
                    } else {
                        mapRecordId.put(featureOrder.RecordID, Double.toString(0.0));
                        mapValue.put(featureOrder.RecordID, 0.0);
                        map.put(featureOrder.Code, 0.0);
                    }
                    // Runs on every keystroke, so the callback sees each intermediate value as it
                    // is typed.
                    setItemPrice.ItemPrice(map,mapRecordId,mapValue);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }

    // Every position is its own view type, so onCreateViewHolder can look up the item by it
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void addAll(ArrayList<FeatureOrder> featureOrders) {
        // Appends rather than replaces; notifyDataSetChanged redraws every row, and each new
        // position also brings a new view type.
        list.addAll(featureOrders);
        notifyDataSetChanged();
    }

    /**
     * Holds whichever views the row's layout has; fields for other types stay null, and the
     * adapter's null checks use that to tell the row type.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public DecomTextView textView_Feature_View;
        private DecomTextView textView_value_Feature_View;
        public DecomRoundedImageView imageView_Feature_View;
        public DecomEditText editText_feature_View;
        public DecomRoundedImageView imageView_Feature_View_more;
        public DecomRoundedImageView imageView_Feature_View_boolean;
        /**
         * Current toggle state for BOOLEAN rows, set by bind from the defaults and flipped by the
         * row click.
         */
        private boolean isTrue = false;

        public ViewHolder(View itemView, String itemType) {
            super(itemView);
            // INT limits typing to plain digits, so no sign or decimal point can be entered;
            // DOUBLE keeps the layout's own input settings.
            if (TextUtils.equals(itemType, Constants.FeatureTypes.INT.name())) {
                editText_feature_View = (DecomEditText) itemView.findViewById(R.id.editText_Feature_View);
                editText_feature_View.setInputType(InputType.TYPE_CLASS_NUMBER);
                editText_feature_View.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
                textView_Feature_View = (DecomTextView) itemView.findViewById(R.id.textView_Feature_View);
                imageView_Feature_View_more = (DecomRoundedImageView) itemView.findViewById(R.id.ImageView_Feature_View_more);
                textView_value_Feature_View = (DecomTextView) itemView.findViewById(R.id.textView_value_Feature_View);

            } else if (TextUtils.equals(itemType, Constants.FeatureTypes.DOUBLE.name())) {
                editText_feature_View = (DecomEditText) itemView.findViewById(R.id.editText_Feature_View);
                textView_Feature_View = (DecomTextView) itemView.findViewById(R.id.textView_Feature_View);
                imageView_Feature_View_more = (DecomRoundedImageView) itemView.findViewById(R.id.ImageView_Feature_View_more);
                textView_value_Feature_View = (DecomTextView) itemView.findViewById(R.id.textView_value_Feature_View);

            } else if (TextUtils.equals(itemType, Constants.FeatureTypes.IMAGE.name())) {
                textView_Feature_View = (DecomTextView) itemView.findViewById(R.id.textView_Feature_View);
                imageView_Feature_View_more = (DecomRoundedImageView) itemView.findViewById(R.id.ImageView_Feature_View_more);
                imageView_Feature_View = (DecomRoundedImageView) itemView.findViewById(R.id.ImageView_Feature_View);

            } else if (TextUtils.equals(itemType, Constants.FeatureTypes.COLOR.name())) {
                textView_Feature_View = (DecomTextView) itemView.findViewById(R.id.textView_Feature_View);
                imageView_Feature_View_more = (DecomRoundedImageView) itemView.findViewById(R.id.ImageView_Feature_View_more);
                // COLOR stores its swatch view, which has its own id, in the same
                // imageView_Feature_View field that IMAGE uses.
                imageView_Feature_View = (DecomRoundedImageView) itemView.findViewById(R.id.ImageView_Feature_View_color);

            } else if (TextUtils.equals(itemType, Constants.FeatureTypes.TEXT.name())) {
                textView_Feature_View = (DecomTextView) itemView.findViewById(R.id.textView_Feature_View);
                imageView_Feature_View_more = (DecomRoundedImageView) itemView.findViewById(R.id.ImageView_Feature_View_more);
                textView_value_Feature_View = (DecomTextView) itemView.findViewById(R.id.textView_value_Feature_View);

            } else if (TextUtils.equals(itemType, Constants.FeatureTypes.BOOLEAN.name())) {
                textView_Feature_View = (DecomTextView) itemView.findViewById(R.id.textView_Feature_View);
                imageView_Feature_View_boolean = (DecomRoundedImageView) itemView.findViewById(R.id.imageView_Feature_View_boolean);
            }
        }

        /**
         * Sets the row's starting look from the item; most branches prefer a non-empty DefaultKey
         * over the first FeatureMap entry, and an empty list falls back to a default image, colour
         * or empty text.
         */
        public void bind(FeatureOrder featureOrder, Context context) {

            // Both colours come from the item's strings and are reused for the row, the name
            // label, the value text and the arrow and toggle tints.
            int backColor = Constants.parseColor(context.getResources(), featureOrder.BackColor, true);
            int textColor = Constants.parseColor(context.getResources(), featureOrder.TextColor, false);

            if (TextUtils.equals(featureOrder.InputType, Constants.FeatureTypes.IMAGE.name())) {

                // Example: entries A and B with an empty DefaultKey load A's image, and with
                // DefaultKey B load B's; a single entry always loads its own key, even when
                // DefaultKey is set.
                if (featureOrder.FeatureMap.size() > 1) {
                    if (!TextUtils.isEmpty(featureOrder.DefaultKey)) {
                        Glide.with(context)
                                .load(Constants.Image_URL+featureOrder.DefaultKey+".jpeg")
                                .asBitmap()
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(new GlideSaveImageFromURL(imageView_Feature_View, featureOrder.DefaultKey, ""));
                    } else {
                        Glide.with(context)
                                .load(Constants.Image_URL+featureOrder.FeatureMap.get(0).Key+".jpeg")
                                .asBitmap()
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(new GlideSaveImageFromURL(imageView_Feature_View, featureOrder.FeatureMap.get(0).Key, ""));
                    }
                } else if (featureOrder.FeatureMap.size() == 1) {
                    Glide.with(context)
                            .load(Constants.Image_URL+featureOrder.FeatureMap.get(0).Key+".jpeg")
                            .asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(new GlideSaveImageFromURL(imageView_Feature_View, featureOrder.FeatureMap.get(0).Key, ""));
                } else {
                    imageView_Feature_View.setImageResource(R.drawable.ic_default);
                }
            }
            if (imageView_Feature_View != null && TextUtils.equals(featureOrder.InputType, Constants.FeatureTypes.COLOR.name())) {
                // The placeholder drawable is set first so the colour filter below has something
                // to tint.
                imageView_Feature_View.setImageResource(R.drawable.ic_empty_view);
                if (featureOrder.FeatureMap.size() > 1) {
                    if (!TextUtils.isEmpty(featureOrder.DefaultKey)) {
                        imageView_Feature_View.setColorFilter(Constants.parseColor(context.getResources(), featureOrder.DefaultKey, true));
                    } else {
                        imageView_Feature_View.setColorFilter(Constants.parseColor(context.getResources(), featureOrder.FeatureMap.get(0).Key, true));
                    }

                } else if (featureOrder.FeatureMap.size() == 1) {
                    imageView_Feature_View.setColorFilter(Constants.parseColor(context.getResources(), featureOrder.FeatureMap.get(0).Key, true));
                } else {
                    imageView_Feature_View.setColorFilter(Constants.parseColor(context.getResources(), "", true));
                }
            }
            if (editText_feature_View != null && (TextUtils.equals(featureOrder.InputType, Constants.FeatureTypes.INT.name()) || TextUtils.equals(featureOrder.InputType, Constants.FeatureTypes.DOUBLE.name()))) {

                // Several entries: the edit text is hidden and the value shows in a text view
                // changed through the picker; one entry: it is pre-filled and editable with no
                // picker; none: only a non-empty DefaultKey is filled in.
                if (featureOrder.FeatureMap.size() > 1) {
                    editText_feature_View.setVisibility(View.GONE);
                    textView_value_Feature_View.setVisibility(View.VISIBLE);
                    textView_value_Feature_View.setBackgroundColor(backColor);
                    textView_value_Feature_View.setTextColor(textColor);
                    if (!TextUtils.isEmpty(featureOrder.DefaultKey))
                        textView_value_Feature_View.setText(featureOrder.DefaultKey);
                    else
                        textView_value_Feature_View.setText(featureOrder.FeatureMap.get(0).Key);

                } else if (featureOrder.FeatureMap.size() == 1) {
                    // The entered number (DefaultKey), else the single entry, is pre-filled into
                    // the edit text and the more arrow is hidden.
                    editText_feature_View.setText(TextUtils.isEmpty(featureOrder.DefaultKey) ? featureOrder.FeatureMap.get(0).Key : featureOrder.DefaultKey);
                    imageView_Feature_View_more.setVisibility(View.GONE);
                    textView_value_Feature_View.setVisibility(View.GONE);
                } else {
                    if (!TextUtils.isEmpty(featureOrder.DefaultKey))
                        editText_feature_View.setText(featureOrder.DefaultKey);
                }
            }
            // Runs after the INT/DOUBLE branch, so it gives the final word on the arrow: shown and
            // tinted only with two or more entries.
            if (imageView_Feature_View_more != null) {
                if (featureOrder.FeatureMap.size() > 1) {
                    imageView_Feature_View_more.setVisibility(View.VISIBLE);
                    imageView_Feature_View_more.setColorFilter(textColor);
                } else {
                    imageView_Feature_View_more.setVisibility(View.GONE);
                }
            }
            if (TextUtils.equals(featureOrder.InputType, Constants.FeatureTypes.BOOLEAN.name())) {
                imageView_Feature_View_boolean.setColorFilter(textColor);
                // DefaultKey, if set, decides the state, else the first entry's Key; anything
                // other than exactly "True" counts as false. With no entries, isTrue and the image
                // are left as they were.
                if (featureOrder.FeatureMap.size() > 0) {
                    if (TextUtils.isEmpty(featureOrder.DefaultKey)) {
                        if (!TextUtils.equals(featureOrder.FeatureMap.get(0).Key, BooleanValue.True.name())) {
                            isTrue = false;
                            imageView_Feature_View_boolean.setImageResource(R.drawable.ic_cross);
                        } else {
                            isTrue = true;
                            imageView_Feature_View_boolean.setImageResource(R.drawable.ic_tick);
                        }
                    } else {
                        if (!TextUtils.equals(featureOrder.DefaultKey, BooleanValue.True.name())) {
                            isTrue = false;
                            imageView_Feature_View_boolean.setImageResource(R.drawable.ic_cross);
                        } else {
                            isTrue = true;
                            imageView_Feature_View_boolean.setImageResource(R.drawable.ic_tick);
                        }
                    }
                }
            }
            if (TextUtils.equals(featureOrder.InputType, Constants.FeatureTypes.TEXT.name())) {

                // TEXT rows have no edit text; the value is only ever set from the entries here or
                // from the picker.
                textView_value_Feature_View.setBackgroundColor(backColor);
                textView_value_Feature_View.setTextColor(textColor);
                if (featureOrder.FeatureMap.size() > 1) {
                    if (!TextUtils.isEmpty(featureOrder.DefaultKey))
                        textView_value_Feature_View.setText(featureOrder.DefaultKey);
                    else
                        textView_value_Feature_View.setText(featureOrder.FeatureMap.get(0).Key);

                } else if (featureOrder.FeatureMap.size() == 1) {
                    textView_value_Feature_View.setText(featureOrder.FeatureMap.get(0).Key);
                } else {
                    textView_value_Feature_View.setText("");
                }
            }
            // Every layout has the name label, which reads as the feature Name followed by " : ".
            textView_Feature_View.setBackgroundColor(backColor);
            textView_Feature_View.setTextColor(textColor);
            textView_Feature_View.setText(featureOrder.Name + " : ");

            itemView.setBackgroundColor(backColor);
        }
    }

    /**
     * Its constant names, "True" and "False", are matched against FeatureMap keys and stored in
     * mapRecordId, so keys must use this exact case.
     */
    public enum BooleanValue {
        True,
        False
    }
}
