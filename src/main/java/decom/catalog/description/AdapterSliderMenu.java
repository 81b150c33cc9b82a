/*
 * Builds the rows of a slide menu from ItemDimension entries, each drawn with its own colors,
 * font, size and an optional icon. On every bind the icon name is fetched from TransactionImage by
 * the entry's RecordID and the SlideImage type. The PNG of that name in Constants.IconDir is then
 * loaded by Glide into a GlideReadIconFromSD target. Rows are recycled through a ViewHolder stored
 * in the view tag.
 */
package decom.catalog.description;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import decom.catalog.R;
import decom.catalog.model.ItemDimension;
import decom.catalog.transaction.TransactionImage;
import decom.catalog.util.Constants;
import decom.catalog.util.GlideReadIconFromSD;
import decom.catalog.widget.DecomTextView;

import java.io.File;
import java.util.List;

public class AdapterSliderMenu extends ArrayAdapter<ItemDimension> {
    private Context context;
    private List<ItemDimension> list;

    /**
     * Fixed when the adapter is created; icons are read from here as "<name>.png".
     */
    private File iconDir = new File(Constants.IconDir);

    private LayoutInflater layoutInflater;
    private final TransactionImage dbImage;

    private Resources res;

    public AdapterSliderMenu(Context context, List<ItemDimension> list) {
        super(context, 0, list);
        this.context = context;
        this.list = list;
        this.res = context.getResources();
        this.layoutInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // One database helper per adapter, queried once for each row that is bound.
        this.dbImage = new TransactionImage(this.context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ItemDimension item = list.get(position);
        ViewHolder view;
        if (convertView == null) {
            view = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.row_slider_menu, null);
            view.textView = (DecomTextView) convertView.findViewById(R.id.textView1);
            view.imageView = (ImageView) convertView.findViewById(R.id.imageView);
            convertView.setTag(view);

        } else {
            view = (ViewHolder) convertView.getTag();
        }

        // All styling is reapplied on every bind, because entries differ and a recycled row still
        // carries the colors, font and size of the entry it showed before.
        convertView.setBackgroundColor(Constants.parseColor(res, item.BackColor, true));
        view.textView.setTextColor(Constants.parseColor(res, item.TextColor, false));
        view.textView.setText(item.Text, item.FontType);
        view.textView.setTextSize(Constants.getTextSize(item.FontSize, res));


        String imageName = dbImage.getImageName(item.RecordID, Constants.ImageType.SlideImage.name());
        // Resource 0 clears the image, so a recycled row does not keep an earlier entry's icon
        // when this entry has none.
        if (TextUtils.isEmpty(imageName))
            view.imageView.setImageResource(0);
        else
            Glide.with(context)
                    .load(new File(iconDir, imageName + ".png"))
                    .asBitmap()
                    .placeholder(R.drawable.ic_default)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(new GlideReadIconFromSD(view.imageView, imageName));
        return convertView; // this is needed by the interface
    }

    private static class ViewHolder {
        DecomTextView textView;
        ImageView imageView;
    }
}
