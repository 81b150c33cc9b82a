/*
 * Binds launcher items into grid cells whose shape follows the configured column count: full-width
 * rows for one column, two fixed-height cells per row for two, and square cells for three. The
 * constructor derives a text scale factor from the column count and runs configCell to fix cell
 * width, height and corner radius, which getView applies to every inflated cell. Each bind draws
 * the background, optionally a caption, and an icon loaded from the icon directory and tinted when
 * the item asks for it.
 */
package decom.catalog.launcher;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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

public class AdapterThemeGolnoor extends ArrayAdapter<LauncherItem> {

    private final Resources res;
    private final float textScaleFactor;
    private final TransactionImage dbImage;
    private Context context;
    private LayoutInflater layoutInflater;
    private ArrayList<LauncherItem> list;
    private Setting setting;
    private float cellWidth;
    private float cellHeigtht;
    private float cornerRadius;
    private File iconDir = new File(Constants.IconDir);

    public AdapterThemeGolnoor(Context context, Setting setting, DisplayMetrics displayMetrics, ArrayList<LauncherItem> list) {
        super(context, 0, list);
        this.context = context;
        this.setting = setting;
        this.res = context.getResources();
        this.list = list;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Text shrinks slightly as columns grow: 3 columns give a factor of 1.06, so getView turns
        // a text size of 16 into about 15.1.
        textScaleFactor = 1 + (setting.HomeColumnNumber * 0.02f);
        dbImage = new TransactionImage(context);
        configCell(displayMetrics);
    }

    private void configCell(DisplayMetrics displayMetrics) {
        // Column counts other than 1, 2 or 3 match no case and leave cellWidth and cellHeigtht at
        // 0.
        switch (setting.HomeColumnNumber) {

            case 1:
                // Full-width rows; getView passes MATCH_PARENT as their width.
                cellWidth = ViewGroup.LayoutParams.MATCH_PARENT;
                if (TextUtils.equals(setting.HomeRowOrientation, Constants.Orientation.Horizontal.name()))
                    cellHeigtht = res.getDimensionPixelSize(R.dimen.itemRow_cell_Size);
                else
                    cellHeigtht = res.getDimensionPixelSize(R.dimen.itemRow_cell_Size);

                // The corner radius is half the row height scaled by LauncherRadius, so a 120px
                // row with 0.5 gets 30px; outside (0, 1] it stays 0.
                if (setting.LauncherRadius > 0 && setting.LauncherRadius <= 1)
                    cornerRadius = (cellHeigtht / 2) * setting.LauncherRadius;
                break;

            case 2:
                int width = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
                // Two columns share the smaller screen side minus one spacing and both margins, in
                // int arithmetic. With 1080px, 10px spacing and 20px margins this gives (1080 - 10
                // - 40) / 2 = 515px, while the height stays the fixed row size.
                cellWidth = (width - res.getDimensionPixelSize(R.dimen.gridViewSpacing) - res.getDimensionPixelSize(R.dimen.activity_launcher_gridView_margin) * 2) / 2;
                if (TextUtils.equals(setting.HomeRowOrientation, Constants.Orientation.Horizontal.name()))
                    cellHeigtht = res.getDimensionPixelSize(R.dimen.itemRow_cell_Size);
                else
                    cellHeigtht = res.getDimensionPixelSize(R.dimen.itemRow_cell_Size);

                if (setting.LauncherRadius > 0 && setting.LauncherRadius <= 1)
                    cornerRadius = (cellHeigtht / 2) * setting.LauncherRadius;

                break;

            case 3:
                width = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
                // Three columns subtract two spacings: with the same numbers, (1080 - 20 - 40) / 3
                // = 340px, and the cell is square.
                cellWidth = (width - res.getDimensionPixelSize(R.dimen.gridViewSpacing) * 2 - res.getDimensionPixelSize(R.dimen.activity_launcher_gridView_margin)
                        * 2) / 3;

                cellHeigtht = cellWidth;
                if (setting.LauncherRadius > 0 && setting.LauncherRadius <= 1)
                    cornerRadius = (cellHeigtht / 2) * setting.LauncherRadius;
                break;
        }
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        final LauncherItem item = list.get(position);

        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // The layout is chosen once per inflated view. Fully rounded three-column cells get
            // the image-only layout; the rest get a horizontal or vertical row depending on
            // HomeRowOrientation.
            if (setting.LauncherRadius == 1 && setting.HomeColumnNumber == 3)
                convertView = layoutInflater.inflate(R.layout.row_launcher_theme_golnoor_imageview, null);

            else if (TextUtils.equals(setting.HomeRowOrientation, Constants.Orientation.Horizontal.name()))
                convertView = layoutInflater.inflate(R.layout.row_launcher_theme_golnoor_horizontal, null);
            else
                convertView = layoutInflater.inflate(R.layout.row_launcher_theme_golnoor_vertical, null);


            // A MATCH_PARENT cellWidth marks the single column.
            if (cellWidth == ViewGroup.LayoutParams.MATCH_PARENT)
                convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) cellHeigtht));
            else
                convertView.setLayoutParams(new AbsListView.LayoutParams((int) cellWidth, (int) cellHeigtht));

            holder.imageView = (ImageView) convertView.findViewById(R.id.cell_imageView);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        createBackground(convertView, item);

        // This is the negation of the image-only layout condition, so caption views are looked up
        // and bound only for the other two layouts. They are found again on each bind rather than
        // kept from inflate time.
        if (setting.LauncherRadius != 1 || setting.HomeColumnNumber != 3) {
            holder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);
            holder.textView = (DecomTextView) convertView.findViewById(R.id.cell_textView);
            holder.textView.setTextColor(Constants.parseColor(res, item.TextColor, false));
            // Dividing by textScaleFactor makes captions smaller as the column count grows.
            holder.textView.setTextSize(Constants.getTextSize(item.FontSize, res) / textScaleFactor);
            holder.textView.setText(item.Name, item.FontType);
        }

        String imageName = dbImage.getImageNameByItemId(item.RecordID);

        // Icons of items with ChangColor 1 are tinted with their TextColor; the rest have the
        // filter cleared, so a recycled view drops an earlier tint.
        if (item.ChangColor == 1)
            holder.imageView.setColorFilter(Constants.parseColor(res, item.TextColor, true));
        else
            holder.imageView.clearColorFilter();

        // An empty image name clears the icon; otherwise Glide loads the name plus .png from
        // iconDir, skipping its disk cache.
        if (TextUtils.isEmpty(imageName)) {
            holder.imageView.setImageResource(0);
        } else {
            Glide.with(this.context)
                    .load(new File(iconDir, imageName + ".png"))
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(new GlideReadIconFromSD(holder.imageView, imageName));
        }


        return convertView;
    }

    @SuppressWarnings("deprecation")
    private void createBackground(View convertView, LauncherItem item) {
        // Gradient mode uses a single drawable built from the three back colors and
        // HomeRowOrientation. Otherwise the pressed state shows BackColor2 and the rest state
        // BackColor1, both stroked with BackColor3.
        if (TextUtils.equals(setting.ColorCombination, Constants.ColorCombination.Gradient.name())) {
            convertView.setBackgroundDrawable(Constants.setGradientDrawable(res, item.BackColor1, item.BackColor2, item.BackColor3, setting.HomeRowOrientation, cornerRadius));
        } else {
            GradientDrawable gd1 = new GradientDrawable();
            gd1.setStroke(res.getDimensionPixelSize(R.dimen.strokeSize), Constants.parseColor(res, item.BackColor3, true));
            gd1.setColor(Constants.parseColor(res, item.BackColor1, true));
            gd1.setCornerRadius(cornerRadius);

            GradientDrawable gd2 = new GradientDrawable();
            gd2.setStroke(res.getDimensionPixelSize(R.dimen.strokeSize), Constants.parseColor(res, item.BackColor3, true));
            gd2.setColor(Constants.parseColor(res, item.BackColor2, true));
            gd2.setCornerRadius(cornerRadius);
            StateListDrawable sld = new StateListDrawable();
            // Add the two above defined states:
            sld.addState(new int[]{android.R.attr.state_pressed}, gd2);
            sld.addState(new int[]{-android.R.attr.state_pressed}, gd1);
            convertView.setBackgroundDrawable(sld);
        }

    }

    private static class ViewHolder {
        ImageView imageView;
        DecomTextView textView;
        RelativeLayout relativeLayout;
    }
}
