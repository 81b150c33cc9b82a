/*
 * Supplies thumbnail ImageViews for a Gallery strip of Image records, loading each from imageDir
 * and marking one position with a background color. getView falls back from the item's own image
 * to the default image file and then to the ic_default drawable. setSelection moves the highlight
 * and redraws the items. selectedPos starts at 0, so the first item is highlighted until
 * setSelection is called.
 */
package decom.catalog.description;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import decom.catalog.R;
import decom.catalog.model.Image;
import decom.catalog.util.GlideReadImageFromSD;

import java.io.File;
import java.util.List;

public class AdapterImage extends ArrayAdapter<Image> {
    private List<Image> list;
    private Context context;
    private int selectedPos;
    private final int selectedColor;
    private final int padding;
    private final File imageDir;
    private final Gallery.LayoutParams lp;
    private final String defaultImageName;

    public AdapterImage(Context context, List<Image> list, File imageDir, int padding, int selectedColor, String defaultImageName ) {
        super(context, 0, list);
        this.list = list;
        this.context = context;
        this.defaultImageName = defaultImageName;
        lp = new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.imageDir = imageDir;
        this.padding = padding;
        this.selectedColor = selectedColor;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Image item = list.get(position);
        ImageView imageView;
        // Only new views get layout params, FIT_XY scaling and padding; recycled views keep the
        // settings from their first creation.
        if (convertView == null) {
            imageView = new ImageView(context);
            imageView.setLayoutParams(lp);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setPadding(padding, padding, padding, padding);
        } else imageView = (ImageView) convertView;
        if (!TextUtils.isEmpty(item.ImageName)) {
            // Hands this adapter and the default image name to GlideReadImageFromSD along with the
            // target view.
            Glide.with(context).load(new File(imageDir, item.ImageName + ".jpeg")).asBitmap()
                    .placeholder(R.drawable.ic_default)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(new GlideReadImageFromSD(this, imageView, item.ImageName, defaultImageName));
        } else if (!TextUtils.isEmpty(defaultImageName)){
            Glide.with(context).load(new File(imageDir, defaultImageName + ".jpeg"))
                    .placeholder(R.drawable.ic_default)
                    .animate(R.anim.scale_in_2)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(imageView);
        } else imageView.setImageResource(R.drawable.ic_default);

        // The background is set for every view, selected or not, because a recycled view may still
        // carry the highlight color.
        if (selectedPos == position) imageView.setBackgroundColor(selectedColor);
        else imageView.setBackgroundColor(Color.TRANSPARENT);
        return imageView;
    }

    public String getImageName(int position) {
        return list.get(position).ImageName;
    }

    public void setSelection(int position) {
        selectedPos = position;
        // Redraws the items so the old highlight is cleared and the new one is shown.
        notifyDataSetChanged();
    }
}
