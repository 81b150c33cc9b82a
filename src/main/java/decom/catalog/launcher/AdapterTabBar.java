/*
 * RecyclerView adapter for a tab bar of launcher items. The constructor fixes one cell width from
 * the screen's shorter side. Each bind hands that width, the setting, the image lookup, the icon
 * directory and the click listener to the ViewHolder. The ViewHolder sizes the ripple container,
 * sets the text, gradient, optional icon tint and icon file, and forwards clicks to the
 * FragmentListener.
 */
package decom.catalog.launcher;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import decom.catalog.widget.RippleDecoratorView;

import java.io.File;
import java.util.ArrayList;

public class AdapterTabBar extends RecyclerView.Adapter<AdapterTabBar.ViewHolder> {

    private ArrayList<LauncherItem> list;
    private Activity activity;
    private File iconDir = new File(Constants.IconDir);
    /**
     * Width in pixels applied to every cell; it is computed once, so it does not follow later
     * rotation or list changes.
     */
    private final int width;
    private FragmentListener fragmentListener;
    private Setting setting;
    private TransactionImage dbImage;

    public AdapterTabBar(Activity activity, Setting setting, ArrayList<LauncherItem> objects, TransactionImage dbImage, FragmentListener fragmentListener) {
        this.activity = activity;
        this.setting = setting;
        this.list = objects;
        this.dbImage = dbImage;
        this.fragmentListener = fragmentListener;

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // At most five cells share the shorter screen side, and from five items up the rest
        // scroll. On a 1080 by 1920 display, 3 items give 1080 / 3 = 360 pixels each and 7 items
        // give 1080 / 5.0 = 216. An empty list gets 0, which avoids a division by zero.
        if (objects.size() >= 5) {
            width = (int) (Math.min(metrics.widthPixels, metrics.heightPixels) / 5.0);
        } else if (objects.size() > 0) {
            width = (Math.min(metrics.widthPixels, metrics.heightPixels) / objects.size());
        } else {
            width = 0;
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_launcher_theme_full_slider, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        LauncherItem item = list.get(position);
        holder.bind(activity, item, setting, dbImage, iconDir, fragmentListener, width);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private RippleDecoratorView decoratorView;
        private RelativeLayout layoutRow;
        private DecomTextView textView;
        private ImageView imageView;

        public ViewHolder(View v) {
            super(v);

            decoratorView = (RippleDecoratorView) v.findViewById(R.id.RippleDecoratorView);
            layoutRow = (RelativeLayout) v.findViewById(R.id.layoutRow);
            imageView = (ImageView) v.findViewById(R.id.imageView);
            textView = (DecomTextView) v.findViewById(R.id.text_desc);
        }

        public void bind(final Activity activity, LauncherItem item, Setting setting, TransactionImage dbImage, File iconDir, final FragmentListener fragmentListener, int width) {
            // The layout params are changed in place before layout, fixing this cell's width.
            decoratorView.getLayoutParams().width = width;

            decoratorView.setRippleColor(Constants.parseColor(decoratorView.getResources(), setting.RippleColor, true));

            layoutRow.setTag(item);
            // An empty or null name hides the label entirely, so the icon stands alone.
            if (!TextUtils.isEmpty(item.Name)) {
                textView.setVisibility(View.VISIBLE);
                textView.setTextColor(Constants.parseColor(decoratorView.getResources(), item.TextColor, false));
                textView.setText(item.Name, item.FontType);
            } else {
                textView.setVisibility(View.GONE);
            }

            Constants.setGradientDrawableTabBar(layoutRow, item.BackColor1, item.BackColor2, item.BackColor3, item.Orientation);

            String imageName = dbImage.getImageName(item.RecordID, Constants.ImageType.Icon.name());
            // Only items with ChangColor equal to 1 get a tint; the others clear it, so a recycled
            // holder does not keep an earlier item's tint.
            if (item.ChangColor == 1) {
                imageView.setColorFilter(Constants.parseColor(activity.getResources(), item.TextColor, true));
            } else {
                imageView.clearColorFilter();
            }
            // With no stored icon name the image is cleared; otherwise the PNG is loaded from
            // iconDir with disk caching off.
            if (TextUtils.isEmpty(imageName)) {
                imageView.setImageResource(0);
            } else {
                Glide.with(imageView.getContext()).load(new File(iconDir, imageName + ".png")).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).into(new GlideReadIconFromSD(imageView, imageName));
            }

            // A new listener is set on each bind; it reads the item from the tag set above and
            // does nothing if the listener or the tag is null.
            layoutRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LauncherItem item = (LauncherItem) v.getTag();
                    if (fragmentListener != null && item != null)
                        fragmentListener.onItemClick(item);
                }
            });
        }
    }
}
