/*
 * Binds a list of catalog items to RecyclerView rows and picks one of four row layouts from the
 * group's theme and column count. The constructor works out padding and image sizes from the
 * screen width once. onCreateViewHolder inflates a row and caches its child views, and
 * onBindViewHolder runs setBaseView for the content every row shares, then one sizing step for the
 * theme. Row, like and order clicks go to the ItemListener, using the item stored on the clicked
 * view. setIcon and setShopIcon can replace the icon bitmaps and the ordered-record list later,
 * and each call rebinds every row.
 */
package decom.catalog.item;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import decom.catalog.R;
import decom.catalog.model.Item;
import decom.catalog.model.ItemGroup;
import decom.catalog.model.LauncherItem;
import decom.catalog.model.Setting;
import decom.catalog.transaction.TransactionImage;
import decom.catalog.transaction.TransactionMyItemLike;
import decom.catalog.util.Constants;
import decom.catalog.util.GlideReadImageFromSD;
import decom.catalog.widget.CustomTextView;
import decom.catalog.widget.DecomImageView;
import decom.catalog.widget.DecomRippleImageView;
import decom.catalog.widget.DecomTextView;

import java.io.File;
import java.util.ArrayList;

public class AdapterRecyclerViewItem extends RecyclerView.Adapter<AdapterRecyclerViewItem.ViewHolder> {

    /**
     * Name of the small fallback image for the setting record, looked up once in the constructor;
     * when it is empty or null, a row with no active image shows the bundled ic_default drawable.
     */
    private final String defaultImageName;
    private final Context context;
    private ArrayList<Item> list;
    /**
     * Image files are read from this directory as "<name>.jpeg".
     */
    private File imageDir = new File(Constants.ImageDir);
    private final TransactionImage dbImage;
    private ItemGroup itemGroup;
    private LayoutInflater layoutInflater;
    private ItemListener itemListener;
    private TransactionMyItemLike dbItemLike;
    private Bitmap bitmapLike;
    private Bitmap bitmapNotLike;
    private boolean hasPrice;
    private boolean hasOrder;
    private boolean hasLike;
    private boolean isOrder;
    private boolean isSpatial;
    /**
     * Square edge in pixels for multi-column cells, equal to the screen width divided by the
     * column count; it stays 0 for a single column. Example: 1080 px wide with 3 columns gives
     * 360.
     */
    private int imageSize;
    /**
     * The slider size is copied from the parent in onCreateViewHolder and stays 0 until the first
     * slider row is created.
     */
    private int widthSlider;
    private int heightSlider;
    private Resources res;
    /**
     * Record IDs that are already ordered; rows whose RecordID is listed show the shopped icon. It
     * must not be null, because every bind calls contains on it.
     */
    private ArrayList<String> myOrder;
    private Bitmap bitmapOrder;
    private LauncherItem launcherItem;
    private boolean isOrdering;
    /**
     * Album image size: the screen width plus 4, and half of that. Example: 1080 gives 1084 x 542.
     */
    private int imageWidth;
    private int imageHeight;
    private int padding;

    /**
     * Writes columnNumber into the shared itemGroup object, so anything else holding that group
     * sees the new value. The context must be an Activity, because setWidthColumn casts it. res
     * and GridColumnNumber must be set before the two helper calls at the end, since both read
     * them.
     */
    public AdapterRecyclerViewItem(Context context,
                                   ArrayList<Item> list,
                                   ItemGroup itemGroup,
                                   ItemListener itemListener,
                                   TransactionMyItemLike dbItemLike,
                                   int columnNumber,
                                   LauncherItem launcherItem,
                                   Setting setting, boolean isOrdering,
                                   ArrayList<String> myOrder, boolean hasOrder,
                                   boolean hasLike, boolean hasPrice, boolean isOrder, boolean isSpatial) {
        this.context = context;
        this.list = list;
        this.itemGroup = itemGroup;
        this.launcherItem = launcherItem;
        this.isOrdering = isOrdering;
        this.myOrder = myOrder;
        this.hasOrder = hasOrder;
        this.hasLike = hasLike;
        this.hasPrice = hasPrice;
        this.isOrder = isOrder;
        this.isSpatial = isSpatial;
        this.itemGroup.GridColumnNumber = columnNumber;
        this.itemListener = itemListener;
        this.dbItemLike = dbItemLike;
        this.res = context.getResources();

        this.dbImage = new TransactionImage(context);
        this.defaultImageName = dbImage.getImageName(setting.RecordID, Constants.ImageType.DefaultImageSmall.name());
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setPaddingForCustomTextView();
        setWidthColumn();
    }

    /**
     * Uses one padding dimension for a single-column list and another for any other column count;
     * the value is handed to the spatial badge on every bind.
     */
    private void setPaddingForCustomTextView() {
        if (itemGroup.GridColumnNumber == 1) {
            padding = res.getDimensionPixelSize(R.dimen.customTextView_padding1);
        } else {
            padding = res.getDimensionPixelSize(R.dimen.customTextView_padding2);
        }
    }

    /**
     * Reads the display size in pixels; this throws ClassCastException when the context is not an
     * Activity.
     */
    private void setWidthColumn() {
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        // Single-column rows are never resized by setDefaultView, so no cell size is needed for
        // them. The float result is truncated: 1080 / 7 = 154.28 becomes 154.
        if (itemGroup.GridColumnNumber != 1) {
            imageSize = (int) ((float) width / (float) itemGroup.GridColumnNumber);
        }

        // The album size is computed whatever the theme, but only setAlbumView reads it.
        imageWidth = width + 4;
        imageHeight = (width + 4) / 2;
    }

    /**
     * Replaces the ordered-ID list and rebinds all rows, so shopped icons appear or clear at once.
     */
    public void setShopIcon(ArrayList<String> myOrder) {
        this.myOrder = myOrder;
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list rather than a copy; changes made through it send no change
     * notification.
     */
    public ArrayList<Item> getList() {
        return this.list;
    }

    /**
     * Stores the bitmap in the like, not-like or order slot. Any other type is ignored but still
     * rebinds every row. A null bitmap sends that button back to the tinted stock drawable on the
     * next bind.
     */
    public void setIcon(Constants.ImageType imageType, Bitmap bitmap) {

        switch (imageType) {

            case IconLike:
                bitmapLike = bitmap;
                break;

            case IconOrder:
                bitmapOrder = bitmap;
                break;
            case IconNotLike:
                bitmapNotLike = bitmap;
                break;

            default:
                break;
        }
        notifyDataSetChanged();
    }

    @Override
    public AdapterRecyclerViewItem.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder view;
        if (TextUtils.equals(itemGroup.ItemTheme, Constants.ItemTheme.Album.name())) {
            view = getView(layoutInflater.inflate(R.layout.row_product_album_horizontal, null));
        } else if (TextUtils.equals(itemGroup.ItemTheme, Constants.ItemTheme.Slider.name())) {
            // Slider rows take the RecyclerView's size at this moment; the value is 0 if the
            // parent has not been laid out yet.
            heightSlider = parent.getHeight();
            widthSlider = parent.getWidth();
            view = getView(layoutInflater.inflate(R.layout.row_product_slider_theme, null));
        } else {

            if (itemGroup.GridColumnNumber == 1) {
                view = getView(layoutInflater.inflate(R.layout.row_product_horizontal, null));
            } else {
                view = getView(layoutInflater.inflate(R.layout.row_product_vertical, null));
            }
        }
        return view;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Item item = list.get(position);
        setBaseView(holder, item);
        if (TextUtils.equals(itemGroup.ItemTheme, Constants.ItemTheme.Album.name())) {
            setAlbumView(holder);
        } else if (TextUtils.equals(itemGroup.ItemTheme, Constants.ItemTheme.Slider.name())) {
            setSliderView(holder);
        } else {
            setDefaultView(holder);
        }
    }

    /**
     * Sets every shared part of a row. Holders are recycled, so each view state is set again on
     * each bind rather than assumed.
     */
    private void setBaseView(ViewHolder holder, Item item) {
        int backColor = Constants.parseColor(res, item.BackColor, true);

        holder.cardView.setCardBackgroundColor(backColor);

        // Price visibility is reset on each bind; a zero price further down hides the field again.
        // Example: with hasPrice true and PriceDiscount 0, textDiscount goes VISIBLE and then
        // GONE.
        if (hasPrice) {
            holder.textDiscount.setVisibility(View.VISIBLE);
            holder.textNotDiscount.setVisibility(View.VISIBLE);
        } else {
            holder.textDiscount.setVisibility(View.INVISIBLE);
            holder.textNotDiscount.setVisibility(View.INVISIBLE);

        }

        if (hasLike) {
            holder.imageViewLike.setVisibility(View.VISIBLE);
            // The click reads the item from the button's item field, which is set further down in
            // this method, rather than capturing the item parameter.
            holder.imageViewLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DecomRippleImageView imageView = (DecomRippleImageView) v;
                    if (itemListener != null && imageView.item != null) {
                        itemListener.onItemLiked(imageView.item);
                    }
                }
            });
        } else {
            holder.imageViewLike.setVisibility(View.GONE);
        }

        // The order button appears only when the launcher allows ordering, hasOrder (Order
        // granted) is set and isOrdering is not.
        if (launcherItem.IsOrdering == 1 && hasOrder && !isOrdering) {
            holder.imageViewOrder.setVisibility(View.VISIBLE);

            holder.imageViewOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DecomRippleImageView imageView = (DecomRippleImageView) v;
                    if (itemListener != null && imageView.item != null) {
                        itemListener.onItemShopping(imageView.item);
                    }
                }
            });

            // A loaded order bitmap takes precedence and is drawn untinted. Otherwise the stock cart
            // icon is tinted with the item's name color.
            if (bitmapOrder != null) {
                holder.imageViewOrder.getImageView().clearColorFilter();
                holder.imageViewOrder.setImageBitmap(bitmapOrder);
            } else {
                holder.imageViewOrder.setImageResource(R.drawable.ic_shopping);
                holder.imageViewOrder.setColorFilter(Constants.parseColor(res, item.NameColor, false), PorterDuff.Mode.SRC_ATOP);
            }

        } else {
            holder.imageViewOrder.setVisibility(View.GONE);
        }

        // The spatial badge takes its text and colors from the item; the background parse uses the
        // same true flag as the card color.
        if (isSpatial) {
            int SpatialTextColor = Constants.parseColor(res, item.SpatialTextColor, false);
            int SpatialBackColor = Constants.parseColor(res, item.SpatialBackColor, true);
            holder.customTextView.setVisibility(View.VISIBLE);
            holder.customTextView.setValues(SpatialTextColor, SpatialBackColor, item.SpatialText,padding);
        } else {
            holder.customTextView.setVisibility(View.GONE);
        }

        // The click reads the item from the row's tag, set on the next line, so a recycled row
        // reports its current item.
        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Item item = (Item) v.getTag();
                if (itemListener != null && item != null) {
                    itemListener.onItemSelected(item);
                }

            }
        });
        holder.rowLayout.setTag(item);

        holder.imageView.item = item;

        // A single column uses the item's own name color and font size, while a grid uses the
        // group's text and background colors.
        if (itemGroup.GridColumnNumber == 1) {
            holder.textName.setTextColor(Constants.parseColor(res, item.NameColor, false));
            holder.textName.setTextSize(Constants.getTextSize(item.NameFontSize, res));
        } else {
            holder.textName.setTextColor(Constants.parseColor(res, itemGroup.TextColor, false));
            holder.textName.setBackgroundColor(Constants.parseColor(res, itemGroup.BackgroundColor, true));
        }

        // An item that is already ordered always shows the shopped icon, even when the block above
        // hid the button. Otherwise, while isOrdering is set, the button is hidden; in all other
        // cases its earlier visibility stays.
        if (myOrder.contains(item.RecordID)) {
            holder.imageViewOrder.setVisibility(View.VISIBLE);
            holder.imageViewOrder.setImageResource(R.drawable.ic_shopped);
        } else if (isOrdering) {
            holder.imageViewOrder.setVisibility(View.GONE);
        }

        // Font sizes are converted through Constants.getTextSize with the resources, not set from
        // the raw value.
        holder.textCode.setTextSize(Constants.getTextSize(item.CodeFontSize, res));

        holder.textName.setText(item.Name);
        holder.textCode.setText(item.Code);
        holder.textCode.setTextColor(Constants.parseColor(res, item.CodeColor, false));
        holder.textDiscount.setTextColor(Constants.parseColor(res, item.DiscountColor, false));
        holder.textNotDiscount.setTextColor(Constants.parseColor(res, item.NotDiscountColor, false));

        // A price of exactly 0 hides its field. Any other price is formatted and followed by a
        // space and the rial string.
        if (item.PriceDiscount != 0) {
            holder.textDiscount.setText(Constants.doubleToString(item.PriceDiscount) + " " + context.getResources().getString(R.string.rial));
        } else {
            holder.textDiscount.setVisibility(View.GONE);
        }
        if (item.PriceNoDiscount != 0) {
            holder.textNotDiscount.setText(Constants.doubleToString(item.PriceNoDiscount) + " " + context.getResources().getString(R.string.rial));
        } else {
            holder.textNotDiscount.setVisibility(View.GONE);
        }

        // The like icon state and the item references on both buttons are refreshed only here.
        // Liked means dbItemLike holds the record; a loaded like bitmap is drawn untinted.
        if ((launcherItem.IsOrdering == 1 || hasOrder) && !isOrder)
            holder.imageViewOrder.item = item;
        // Like state comes from a database lookup on each bind. A loaded bitmap replaces the
        // tinted stock icon, and its color filter is cleared first so the tint from a recycled row
        // does not carry over.
        holder.imageViewLike.item = item;
        if (dbItemLike.isItemExists(item.RecordID)) {

            if (bitmapLike == null) {
                holder.imageViewLike.setImageResource(R.drawable.ic_like);
                holder.imageViewLike.setColorFilter(Constants.parseColor(res, item.NameColor, false), PorterDuff.Mode.SRC_ATOP);
            } else {
                holder.imageViewLike.getImageView().clearColorFilter();
                holder.imageViewLike.setImageBitmap(bitmapLike);
            }

        } else {
            if (bitmapNotLike == null) {
                holder.imageViewLike.setImageResource(R.drawable.ic_not_like);
                holder.imageViewLike.setColorFilter(Constants.parseColor(res, item.NameColor, false), PorterDuff.Mode.SRC_ATOP);
            } else {
                holder.imageViewLike.getImageView().clearColorFilter();
                holder.imageViewLike.setImageBitmap(bitmapNotLike);
            }
        }

        // The item's active image name is looked up in the database on each bind.
        String imageName = dbImage.getImageName(item.RecordID, Constants.ImageType.ActiveImage.name());

        // There are three levels of fallback: the item's own image, loaded through
        // GlideReadImageFromSD, which also receives the default name; then the default image file;
        // then the bundled drawable. The Default theme adds a scale-in animation. The item image
        // skips both memory and disk cache, so it is read from storage on every bind.
        if (!TextUtils.isEmpty(imageName)) {


            if (TextUtils.equals(itemGroup.ItemTheme, Constants.ItemTheme.Default.name())) {
                Glide.with(context)
                        .load(new File(imageDir, imageName + ".jpeg"))
                        .asBitmap()
                        .placeholder(R.drawable.ic_default)
                        .animate(R.anim.scale_in_2)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(new GlideReadImageFromSD(null, holder.imageView, imageName, defaultImageName));
            } else {
                Glide.with(context)
                        .load(new File(imageDir, imageName + ".jpeg"))
                        .asBitmap()
                        .placeholder(R.drawable.ic_default)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(new GlideReadImageFromSD(null, holder.imageView, imageName, defaultImageName));
            }
        } else if (!TextUtils.isEmpty(defaultImageName)) {
            if (TextUtils.equals(itemGroup.ItemTheme, Constants.ItemTheme.Default.name())) {
                Glide.with(context)
                        .load(new File(imageDir, defaultImageName + ".jpeg"))
                        .placeholder(R.drawable.ic_default)
                        .animate(R.anim.scale_in_2)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(holder.imageView);
            } else {
                Glide.with(context)
                        .load(new File(imageDir, defaultImageName + ".jpeg"))
                        .placeholder(R.drawable.ic_default)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(holder.imageView);
            }

        } else {
            holder.imageView.setImageResource(R.drawable.ic_default);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (null == list ? 0 : list.size());
    }


    /**
     * Appends to the adapter's list, which is the object given to the constructor, then rebinds
     * all rows.
     */
    public void addAll(ArrayList<Item> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Empties the list without a change notification; the RecyclerView learns of it only on a
     * later notify, such as the one in addAll.
     */
    public void clear() {
        list.clear();
    }

    /**
     * Looks up each child view once per holder. Every row layout is expected to have these IDs,
     * since textNotDiscount is used at once.
     */
    private ViewHolder getView(View v) {
        ViewHolder viewHolder = new ViewHolder(v);
        viewHolder.cardView = (CardView) v.findViewById(R.id.cardView);
        viewHolder.rowLayout = (RelativeLayout) v.findViewById(R.id.linear_row1);
        viewHolder.imageView = (DecomImageView) v.findViewById(R.id.image_item);
        viewHolder.customTextView = (CustomTextView) v.findViewById(R.id.CustomTextView);
        viewHolder.imageViewLike = (DecomRippleImageView) v.findViewById(R.id.image_like);
        viewHolder.imageViewOrder = (DecomRippleImageView) v.findViewById(R.id.image_order);
        viewHolder.textName = (DecomTextView) v.findViewById(R.id.text_name_fa);
        viewHolder.textDiscount = (DecomTextView) v.findViewById(R.id.feeDiscount);
        viewHolder.textNotDiscount = (DecomTextView) v.findViewById(R.id.feeNoDiscount);
        viewHolder.textCode = (DecomTextView) v.findViewById(R.id.text_code);

        // The strike-through is set once when the holder is created and stays through recycling,
        // because binding never clears it.
        viewHolder.textNotDiscount.setPaintFlags(viewHolder.textNotDiscount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        v.setTag(viewHolder);

        return viewHolder;
    }

    /**
     * In a grid the image is a square cell's height and the badge is a quarter of it. Example:
     * with 360 px, the badge is 90 x 90.
     */
    private void setDefaultView(ViewHolder holder) {

        if (itemGroup.GridColumnNumber != 1) {
            holder.imageView.getLayoutParams().height = imageSize;
            holder.customTextView.getLayoutParams().height = imageSize / 4;
            holder.customTextView.getLayoutParams().width = imageSize / 4;
        }
    }

    /**
     * Example: a 1084 x 542 image gives a 135 x 135 badge, since 542 / 4 truncates to 135.
     */
    private void setAlbumView(ViewHolder holder) {

        holder.imageView.getLayoutParams().height = imageHeight;
        holder.imageView.getLayoutParams().width = imageWidth;
        holder.customTextView.getLayoutParams().height = imageHeight / 4;
        holder.customTextView.getLayoutParams().width = imageHeight / 4;
    }

    /**
     * Every slider row is given the parent size captured when a slider holder was created.
     */
    private void setSliderView(ViewHolder holder) {
        holder.rowLayout.getLayoutParams().height = heightSlider;
        holder.rowLayout.getLayoutParams().width = widthSlider;
    }

    /**
     * Holds the child views that getView fills in; the adapter's bind methods read and change them
     * directly.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        RelativeLayout rowLayout;
        DecomImageView imageView;
        DecomTextView textName;
        DecomTextView textDiscount;
        DecomTextView textNotDiscount;
        DecomTextView textCode;
        DecomRippleImageView imageViewLike;
        public DecomRippleImageView imageViewOrder;
        public CustomTextView customTextView;


        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
