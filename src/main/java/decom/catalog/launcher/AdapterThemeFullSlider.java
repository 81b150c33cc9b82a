/*
 * Shows launcher items as square cells in a two-column grid. Each cell gets a plain or gradient
 * background, an icon read from the icon directory on storage and, unless corners are fully
 * rounded, a caption. The constructor runs configCell once to size the cells, derive the corner
 * radius and pad the passed GridView, and getView applies that size to each newly inflated cell.
 * Colors come from each item until setSlider supplies a Slider, whose fore color then overrides
 * them. Taps reach the FragmentListener with the item bound to the tapped row.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import decom.catalog.R;
import decom.catalog.model.LauncherItem;
import decom.catalog.model.Setting;
import decom.catalog.model.Slider;
import decom.catalog.transaction.TransactionImage;
import decom.catalog.util.Constants;
import decom.catalog.util.GlideReadIconFromSD;
import decom.catalog.widget.DecomTextView;
import decom.catalog.widget.RippleDecoratorView;

import java.io.File;
import java.util.ArrayList;

public class AdapterThemeFullSlider extends ArrayAdapter<LauncherItem> {

    private final Resources res;
    private final TransactionImage dbImage;
    private Context context;
    private LayoutInflater layoutInflater;
    private ArrayList<LauncherItem> list;
    private String rippleColor;
    private FragmentListener fragmentListener;
    private Setting setting;
    private float cellWidth;
    private File iconDir = new File(Constants.IconDir);
    private float cellHeigtht;
    private float cornerRadius;
    private Slider slider;
    private GridView gridView;

    public AdapterThemeFullSlider(Context context, Setting setting, ArrayList<LauncherItem> list, FragmentListener fragmentListener, DisplayMetrics displayMetrics, GridView gridView) {
        super(context, 0, list);
        this.context = context;
        this.setting = setting;
        this.gridView = gridView;
        rippleColor = setting.RippleColor;
        this.fragmentListener = fragmentListener;
        this.res = context.getResources();
        this.list = list;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dbImage = new TransactionImage(context);
        // configCell must run before any getView, because binding reads the cell size and
        // cornerRadius, and the size is applied only to newly inflated views.
        configCell(displayMetrics);
        notifyDataSetChanged();
    }

    private void configCell(DisplayMetrics displayMetrics) {
        final float scale = res.getDisplayMetrics().density;


        int width = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        // Using the smaller screen side means rotating the screen does not change the cell size.
        // The expression is int arithmetic before it becomes a float, so an odd remainder
        // truncates: 1001 / 2 gives 500.
        cellWidth = (width - res.getDimensionPixelSize(R.dimen.horizontal_spacing) - res.getDimensionPixelSize(R.dimen.activity_launcher_gridView_margin) * 2 - res.getDimensionPixelSize(R.dimen.gridview_fullslider_padding) * 2) / 2;

        // Wide screens cap the cell at gridview_cellwidth once it passes 200dp. For example, 200dp
        // at density 1.5 gives 300px.
        if (cellWidth / scale > 200)
            cellWidth = res.getDimension(R.dimen.gridview_cellwidth);

        cellHeigtht = cellWidth;
        // The corner radius scales half the cell height by LauncherRadius, and since the cell is
        // square a value of 1 rounds it into a circle. A 300px cell with 0.5 gets 75px; values
        // outside (0, 1] leave the radius at 0, giving square corners.
        if (setting.LauncherRadius > 0 && setting.LauncherRadius <= 1)
            cornerRadius = (cellHeigtht / 2) * setting.LauncherRadius;

        // center the two columns by padding the grid with the leftover width
        int leftoverWidth = (int) (width - cellWidth * 2 - res.getDimensionPixelSize(R.dimen.horizontal_spacing) - res.getDimensionPixelSize(R.dimen.activity_launcher_gridView_margin) * 2);

        if (leftoverWidth < 0) leftoverWidth = 0;
        // The leftover is split evenly left and right, with smaller top and bottom gaps: 100px
        // leftover gives 50px sides, 12px top and 6px bottom after integer division.
        gridView.setPadding(leftoverWidth / 2, leftoverWidth / 8, leftoverWidth / 2, leftoverWidth / 16);

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public LauncherItem getItem(int position) {
        return list.get(position);
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final LauncherItem item = list.get(position);

        final ViewHolder holder;
        // A view is inflated and its holder filled only when no recycled view is passed in; later
        // binds take the holder from the view's tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.row_launcher_theme_big_image, null);

            holder.decoratorView = (RippleDecoratorView) convertView.findViewById(R.id.RippleDecoratorView);
            holder.RelativeRow = (RelativeLayout) convertView.findViewById(R.id.layoutRow);
            holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
            holder.textView = (DecomTextView) convertView.findViewById(R.id.text_desc);

            holder.RelativeRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is created once per inflated view, so it reads the item from
                    // the row tag set on every bind instead of capturing the item of the position
                    // it was first built for.
                    final LauncherItem item = (LauncherItem) v.getTag();
                    if (fragmentListener != null && item != null)
                        fragmentListener.onItemClick(item);
                }
            });

            // The size is set only at inflate time, so a recycled view keeps the size it got then.
            convertView.setLayoutParams(new AbsListView.LayoutParams((int) cellWidth, (int) cellHeigtht));
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();


        createBackground(convertView, item);

        holder.decoratorView.setRippleColor(Constants.parseColor(res, rippleColor, true));

        // With a Slider set, its fore color colors the caption and tints the icon only for items
        // whose ChangColor is 1. Without one, every icon is tinted with the item's own TextColor.
        if (slider != null) {
            int foreColor = Constants.parseColor(res, slider.ForeColor, false);

            if (item.ChangColor == 1)
                holder.imageView.setColorFilter(foreColor);
            else
                holder.imageView.clearColorFilter();

            holder.textView.setTextColor(foreColor);

        } else {
            final int foreColor = Constants.parseColor(res, item.TextColor, false);
            holder.imageView.setColorFilter(foreColor);
            holder.textView.setTextColor(foreColor);
        }

        holder.RelativeRow.setTag(item);

        // A LauncherRadius of exactly 1 makes the cell round and hides the caption; any other
        // value shows it with the item's size and font.
        if (setting.LauncherRadius != 1) {
            holder.textView.setVisibility(View.VISIBLE);
            holder.textView.setTextSize(Constants.getTextSize(item.FontSize, res));
            holder.textView.setText(item.Name, item.FontType);
        } else
            holder.textView.setVisibility(View.GONE);

        // An empty image name clears the icon, so a recycled view does not keep the previous
        // item's image. Otherwise Glide reads the name plus .png from iconDir, skipping its disk
        // cache.
        final String imageName = dbImage.getImageNameByItemId(item.RecordID);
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

    public void setSlider(Slider slider) {
        this.slider = slider;
        // A full rebind is needed because slider colors are read only inside getView.
        notifyDataSetChanged();
    }

    @SuppressWarnings("deprecation")
    private void createBackground(View convertView, LauncherItem item) {
        // In Gradient mode a single drawable from Constants carries all three back colors.
        // Otherwise a state list shows BackColor2 while pressed and BackColor1 at rest, both
        // outlined in BackColor3 and rounded by cornerRadius.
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

            // Add the two above defined states:
            StateListDrawable sld = new StateListDrawable();
            sld.addState(new int[]{android.R.attr.state_pressed}, gd2);
            sld.addState(new int[]{-android.R.attr.state_pressed}, gd1);
            convertView.setBackgroundDrawable(sld);
        }
    }

    /**
     * Holds the child views found at inflate time, so binds skip repeated findViewById lookups.
     */
    private static class ViewHolder {
        RelativeLayout RelativeRow;
        ImageView imageView;
        DecomTextView textView;
        RippleDecoratorView decoratorView;
    }
}
