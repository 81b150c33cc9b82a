/*
 * Binds the parent row of an expandable order list: one ordered item with its name, quantity,
 * price and image. bind takes its colours from the Item, and its quantity, totals, feature list
 * and inventory flag from the MyOrderDetail. Image names come from a TransactionImage lookup keyed
 * by the item's RecordID and by the setting's RecordID. Images are read as files from the given
 * imageDir. They fall back from the item's active image to the setting's small default image, and
 * then to ic_default.
 */
package decom.catalog.feature;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import decom.catalog.R;
import decom.catalog.model.Item;
import decom.catalog.model.MyOrderDetail;
import decom.catalog.model.Setting;
import decom.catalog.transaction.TransactionImage;
import decom.catalog.util.Constants;
import decom.catalog.util.GlideReadImageFromSD;
import decom.catalog.widget.DecomRoundedImageView;
import decom.catalog.widget.DecomTextView;

import java.io.File;

public class OrderViewHolder extends ParentViewHolder {
    private final RelativeLayout relative;
    private final DecomRoundedImageView imageView;
    private final DecomTextView textViewQuantity;
    private final DecomTextView textViewName;
    private final DecomTextView textViewFee;
    private final DecomTextView textViewResult;



    public OrderViewHolder(View v){
        super(v);
        relative = (RelativeLayout)v.findViewById(R.id.relative_row1);
        imageView = (DecomRoundedImageView) v.findViewById(R.id.imageView);
        textViewQuantity = (DecomTextView) v.findViewById(R.id.text_quantity);
        textViewName = (DecomTextView) v.findViewById(R.id.text_name);
        textViewFee = (DecomTextView) v.findViewById(R.id.text_Fee);
        textViewResult = (DecomTextView) v.findViewById(R.id.text_Result);



    }



    /**
     * Only delegates to ParentViewHolder, so expansion behaves as in the base class.
     */
    @Override
    public void setExpanded(boolean expanded) {
        super.setExpanded(expanded);
    }

    /**
     * A new TransactionImage is built on every bind. The default image name is looked up even when
     * the item has its own image, because GlideReadImageFromSD is given both names.
     */
    public void bind(final Context context ,final MyOrderDetail parent ,final Setting setting , final Item item , final File  imageDir){


        TransactionImage dbImage = new TransactionImage(context);
        // NameColor sets the text of the name, quantity and fee labels, and BackColor sets their
        // fill and the row's, so all three labels share one colour pair.
        int textColor = Constants.parseColor(context.getResources(), item.NameColor, false);
        int backColor = Constants.parseColor(context.getResources(), item.BackColor, true);
        String defaultImageName = dbImage.getImageName(setting.RecordID , Constants.ImageType.DefaultImageSmall.name());

        textViewName.setTextColor(textColor);
        textViewName.setBackColor(backColor);
        textViewQuantity.setTextColor(textColor);
        textViewQuantity.setBackColor(backColor);
        textViewFee.setTextColor(textColor);
        textViewFee.setBackColor(backColor);
        relative.setBackgroundColor(backColor);

        textViewName.setText(item.Name);
        // The result badge appears only when NoInventory is exactly 1. Its background must be a
        // GradientDrawable or the cast throws; it is mutated so that the rows do not share one
        // drawable state. Colors are swapped so the badge fill is the text color and its text is
        // the back color.
        if (parent.NoInventory == 1) {
            GradientDrawable textPriceShape = (GradientDrawable) textViewResult.getBackground().mutate();
            textPriceShape.setColor(textColor);
            textPriceShape.setStroke(context.getResources().getDimensionPixelSize(R.dimen.border_height), backColor);
            textViewResult.setVisibility(View.VISIBLE);
            textViewResult.setTextColor(backColor);
        } else
            textViewResult.setVisibility(View.GONE);

        // A zero PriceDiscount hides the fee. Otherwise a row without features shows PriceDiscount
        // and a row with features shows the order's TotalAmount, each followed by the rial string.
        if (item.PriceDiscount != 0) {
            if (parent.FeatureList.size() == 0)
                textViewFee.setText(Constants.doubleToString(item.PriceDiscount) + " " + context.getResources().getString(R.string.rial));
            else
                textViewFee.setText(Constants.doubleToString(parent.TotalAmount) + " " + context.getResources().getString(R.string.rial));
            textViewFee.setVisibility(View.VISIBLE);

        } else
            textViewFee.setVisibility(View.GONE);

        // Quantity is shown only for rows without features, but its text is written either way.
        if (parent.FeatureList.size() > 0)
            textViewQuantity.setVisibility(View.GONE);
        else
            textViewQuantity.setVisibility(View.VISIBLE);
        textViewQuantity.setText(context.getResources().getString(R.string.quantity) + " " +
                Constants.doubleToString(parent.Quantity));


        // Only the active-image branch skips the memory cache and passes a custom
        // GlideReadImageFromSD target; the default-image branch loads straight into the view. Both
        // use ic_default as the placeholder and scale_in_2 as the entry animation.
        String imageName = dbImage.getImageName(item.RecordID, Constants.ImageType.ActiveImage.name());
        if (!TextUtils.isEmpty(imageName)) {
            Glide
                    .with(context)
                    .load(new File(imageDir, imageName + ".jpeg"))
                    .asBitmap()
                    .placeholder(R.drawable.ic_default)
                    .animate(R.anim.scale_in_2)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(new GlideReadImageFromSD(null, imageView, imageName, defaultImageName));
        } else {
            if (!TextUtils.isEmpty(defaultImageName)) {
                Glide
                        .with(context)
                        .load(new File(imageDir, defaultImageName + ".jpeg"))
                        .placeholder(R.drawable.ic_default)
                        .animate(R.anim.scale_in_2)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(imageView);
            } else
                imageView.setImageResource(R.drawable.ic_default);
        }

    }
}
