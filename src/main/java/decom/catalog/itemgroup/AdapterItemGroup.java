/*
 * Binds item groups to grid cells, each showing the group's name and image. Colours, font size and
 * font type come from the parent group, and the ripple colour comes from the setting. The Album
 * theme uses square cells sized so the columns fill the shorter screen side. Other themes use
 * their row layout as it is. A tap reads the group stored as the row's tag and passes it to the
 * listener. Images load from the image directory by the name recorded for the group, falling back
 * to the setting's default image and then to a bundled drawable.
 */
package decom.catalog.itemgroup;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import decom.catalog.R;
import decom.catalog.model.ItemGroup;
import decom.catalog.model.Setting;
import decom.catalog.transaction.TransactionImage;
import decom.catalog.util.Constants;
import decom.catalog.util.GlideReadImageFromSD;
import decom.catalog.widget.DecomRoundedImageView;
import decom.catalog.widget.DecomTextView;
import decom.catalog.widget.RippleDecoratorView;

import java.io.File;
import java.util.ArrayList;

public class AdapterItemGroup extends ArrayAdapter<ItemGroup> {

    private final Context context;
    private ArrayList<ItemGroup> list;
    private OnItemGroupListener listener;
    private TransactionImage dbImage;
    private Resources res;
    private Setting setting;
    private String itemGroupTheme;
    private LayoutInflater layoutInflater;
    private ItemGroup parentGroup;
    private float cellWidth,cellHeigtht;

    /**
     * Image files are looked up here as the stored name plus ".jpeg".
     */
    private File imageDir = new File(Constants.ImageDir);
    /**
     * Looked up once, for the setting's record, and shared by every cell.
     */
    private final String defaultImageName;

    /**
     * Stored as the tag of each inflated cell, so a recycled cell skips the view lookups.
     */
    private static class ViewHolder{
        View linearRow;
        DecomTextView textTitle;
        DecomRoundedImageView imageView;
    }

    public AdapterItemGroup(Context context, ArrayList<ItemGroup> list, ItemGroup parentItemGroup, Setting setting,
                            OnItemGroupListener listener, String itemGroupTheme, DisplayMetrics displayMetrics) {
        super(context, 0, list);

        this.context = context;
        this.list = list;
        this.parentGroup = parentItemGroup;
        this.setting = setting;
        this.listener = listener;
        this.itemGroupTheme = itemGroupTheme;
        dbImage = new TransactionImage(context);
        res = context.getResources();
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        defaultImageName = dbImage.getImageName(setting.RecordID, Constants.ImageType.DefaultImageSmall.name());

        configCell(displayMetrics);
    }

    /**
     * getDimension returns pixels, so dividing by density gives back the dp value used as a column
     * count. The width expression uses int arithmetic and is only then stored as a float. Example:
     * shorter side 1080, spacing 10, margin 16, 3 columns gives (1080 - 20 - 32) / 3 = 342. A
     * column count of zero would throw on the division.
     */
    private void configCell(DisplayMetrics displayMetrics){

        float scale = res.getDisplayMetrics().density;
        int columnNumber = (int)(context.getResources().getDimension(R.dimen.gridview_columnNumber) / scale);
        cellWidth = (Math.min(displayMetrics.widthPixels,displayMetrics.heightPixels) - (res.getDimensionPixelSize(R.dimen.horizontal_spacing) * (columnNumber - 1)) - (res.getDimensionPixelSize(R.dimen.activity_itemgroup_gridview_margin_top) * 2)) / columnNumber;
        // Cells are square.
        cellHeigtht = cellWidth;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ItemGroup group = list.get(position);

        final ViewHolder holder ;

        // Styling and the click listener are applied only when a view is inflated. Tag, title,
        // title colours and image are rebound on every call.
        if (convertView == null) {

            holder = new ViewHolder();

            // Only the Album layout gets fixed cell dimensions. The other layout keeps its own
            // parameters.
            if (TextUtils.equals(itemGroupTheme,Constants.ItemTheme.Album.name())) {
                convertView = layoutInflater.inflate(R.layout.row_itemgroup_gridview_theme_album, null);
                convertView.setLayoutParams(new AbsListView.LayoutParams((int)cellWidth, (int)cellHeigtht));
            } else {
                convertView = layoutInflater.inflate(R.layout.row_itemgroup_gridview, null);
            }

            holder.linearRow = convertView.findViewById(R.id.linear_row);
            holder.textTitle = (DecomTextView) convertView.findViewById(R.id.text_title);
            holder.imageView = (DecomRoundedImageView) convertView.findViewById(R.id.imageRow);

            convertView.findViewById(R.id.linear_row).setBackgroundColor(Constants.parseColor(convertView.getResources(),parentGroup.BackgroundColor,true));
            holder.textTitle.setTextSize(Constants.getTextSize(parentGroup.FontSize,res));

            holder.textTitle.setTextColor(Constants.parseColor(convertView.getResources(), parentGroup.TextColor, false));


            ((RippleDecoratorView) convertView.findViewById(R.id.RippleDecoratorView)).setRippleColor(Constants.parseColor(convertView.getResources(), setting.RippleColor, true));

            // The group is read from the row's tag rather than captured, because a recycled cell
            // keeps this listener while its tag is replaced on each bind.
            holder.linearRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ItemGroup itemGroup = (ItemGroup)v.getTag();

                    if (listener != null && itemGroup != null) {

                        listener.itemGroupClicked(itemGroup);
                    }
                }
            });

            convertView.setTag(holder);
        }
        else{
            holder = (ViewHolder) convertView.getTag();
        }

        holder.linearRow.setTag(group);
        holder.textTitle.setText(group.Name, parentGroup.FontType);

        // Album titles use the group's own colours at half alpha. Other themes use the parent's
        // text colour on a transparent background.
        if (TextUtils.equals(itemGroupTheme,Constants.ItemTheme.Album.name())) {
            holder.textTitle.setTextColor(Constants.adjustAlpha(Constants.parseColor(convertView.getResources(),group.TextColor,false), 0.5f) );
            holder.textTitle.setBackColor(Constants.adjustAlpha(Constants.parseColor(convertView.getResources(),group.BackgroundColor,true), 0.5f));
        }
        else{
            holder.textTitle.setTextColor(Constants.parseColor(convertView.getResources(), parentGroup.TextColor, false));
            holder.textTitle.setBackColor(Color.TRANSPARENT);
        }

        // Queried on each bind, so a change to the stored image name shows the next time the cell
        // is drawn.
        String imageName = dbImage.getImageName(group.RecordID, Constants.ImageType.Image.name());

        if(!TextUtils.isEmpty(imageName)) {
            // With the memory cache skipped and no disk caching, the file is decoded again on
            // every bind. The custom target is also given the default image name.
            Glide.with(context).
                    load(new File(imageDir, imageName + ".jpeg")).
                    asBitmap().
                    placeholder(R.drawable.ic_default).
                    animate(R.anim.scale_in_2).
                    skipMemoryCache(true).
                    diskCacheStrategy(DiskCacheStrategy.NONE).
                    into(new GlideReadImageFromSD( null, holder.imageView, imageName, defaultImageName));

        }
        else if(!TextUtils.isEmpty(defaultImageName)) {

            // Without asBitmap, the default image goes straight into the image view.
            Glide.with(context).
                    load(new File(imageDir, defaultImageName + ".jpeg")).
                    placeholder(R.drawable.ic_default).
                    animate(R.anim.scale_in_2).
                    diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(holder.imageView);
        }
        else{
            // Used when neither the group nor the setting has an image name.
            holder.imageView.setImageResource(R.drawable.ic_default);
        }

        return convertView;
    }

}
