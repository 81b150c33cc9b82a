/*
 * Adapter for the slide menu that renders each launcher item as a row with its name, tinted icon
 * and gradient background, and forwards row clicks to a FragmentListener. Rows are recycled
 * through a ViewHolder kept in the view's tag. Each bind resets colors, text and image, so a
 * reused row shows only the current item. Icons are read as PNG files from the icon directory,
 * using the name stored for the item.
 */
package decom.catalog.launcher;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import decom.catalog.R;
import decom.catalog.model.LauncherItem;
import decom.catalog.model.Setting;
import decom.catalog.transaction.TransactionImage;
import decom.catalog.util.Constants;
import decom.catalog.util.GlideReadIconFromSD;
import decom.catalog.widget.DecomTextView;

import java.io.File;
import java.util.ArrayList;

public class AdapterLauncherSlideMenu extends ArrayAdapter<LauncherItem> {

    /**
     * Directory holding the icon files, each named "<imageName>.png".
     */
    private File iconDir = new File(Constants.IconDir);
    private ArrayList<LauncherItem> list;
    private FragmentListener fragmentListener;
    private LayoutInflater layoutInflater;
    private final TransactionImage dbImage;
    private Context context;
    private Setting setting;

    public AdapterLauncherSlideMenu(Context context, ArrayList<LauncherItem> objects, Setting setting, FragmentListener fragmentListener) {
        super(context, 0, objects);


        this.context = context;
        this.setting = setting;
        this.fragmentListener = fragmentListener;
        this.list = objects;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        dbImage = new TransactionImage(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public LauncherItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final LauncherItem item = list.get(position);
        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.row_launcher_slide_menu, null);
            viewHolder.relativRow = (RelativeLayout) convertView.findViewById(R.id.layoutRow);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
            viewHolder.textView = (DecomTextView) convertView.findViewById(R.id.text_desc);
            // The listener is attached once per inflated row and reads the item from the row's tag
            // at click time, so recycled rows report the item they currently show; a null listener
            // or tag makes the click do nothing.
            viewHolder.relativRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LauncherItem item = (LauncherItem) v.getTag();
                    if (fragmentListener != null && item != null)
                        fragmentListener.onItemClick(item);
                }
            });

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The tag must be refreshed on every bind for the click listener above to see the right
        // item.
        viewHolder.relativRow.setTag(item);

        viewHolder.textView.setTextColor(Constants.parseColor(convertView.getResources(), item.TextColor, false));
        viewHolder.textView.setText(item.Name, item.FontType);
        viewHolder.imageView.setColorFilter(Constants.parseColor(convertView.getResources(), item.TextColor, false));
        // The background is a horizontal three-color gradient built from the item's colors, with a
        // corner radius of 0.
        convertView.setBackgroundDrawable(Constants.setGradientDrawable(context.getResources(), item.BackColor1, item.BackColor2, item.BackColor3, Constants.Orientation.Horizontal.name(), 0f));

        String imageName = dbImage.getImageNameByItemId(item.RecordID);
        // With no stored image name the icon is cleared, so a recycled row does not keep the
        // previous item's picture.
        if (TextUtils.isEmpty(imageName)) {
            viewHolder.imageView.setImageResource(0);
        } else {
            // Disk caching is off, so each bind reads the file from the icon directory again.
            Glide.with(context).load(new File(iconDir, imageName + ".png")).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).into(new GlideReadIconFromSD(viewHolder.imageView, imageName));
        }

        return convertView;
    }

    private static class ViewHolder {
        DecomTextView textView;
        ImageView imageView;
        RelativeLayout relativRow;
    }
}
