/*
 * Supplies image pages to a ViewPager, one page per Image in the list. instantiateItem inflates a
 * page, starts loading its picture, adds the page to the container and returns the page view
 * itself as the key object; isViewFromObject and destroyItem both rely on that identity. Tapping a
 * page opens ActivityTouchImage with the page's image name.
 */
package decom.catalog.description;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import decom.catalog.R;
import decom.catalog.model.Image;
import decom.catalog.model.Setting;
import decom.catalog.util.Constants;
import decom.catalog.util.GlideReadImageFromSD;
import decom.catalog.widget.DecomImageView;

import java.io.File;
import java.util.List;

public class AdapterParallelViewPager extends PagerAdapter {

    // Declare Variables
    private Context context;
    private List<Image> list;

    /**
     * Folder searched for "<ImageName>.jpeg", given by the caller, whereas the default image is
     * always read from Constants.ImageDir.
     */
    private File imageDir;

    /**
     * Name of the image used when an item has no ImageName; it is also handed to the Glide target
     * in the item case.
     */
    private String defaultImageLarge;
    private Setting setting;
    private final LayoutInflater inflater;


    public AdapterParallelViewPager(Context context, List<Image> list, Setting setting, String defaultImageLarge, File imageDir) {
        this.context = context;
        this.list = list;
        this.setting = setting;
        this.defaultImageLarge = defaultImageLarge;
        this.imageDir = imageDir;

        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated page, so the key object and the view are the same
        // instance.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Remove the page view from the ViewPager
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        // Final so the click listener opens the image that belonged to this position when the page
        // was built.
        final String imageName = list.get(position).ImageName;
        View view = inflater.inflate(R.layout.row_image_parallel, container, false);

        DecomImageView imageView = (DecomImageView) view.findViewById(R.id.imageView_parallel);
        view.setTag(imageName);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, ActivityTouchImage.class);
                i.putExtra("ImageName", imageName);
                context.startActivity(i);
                // Only a request to the runtime to run garbage collection; the runtime may ignore
                // it.
                System.gc();
            }
        });


        // Fallback order: the item image "<name>.jpeg" in imageDir, then "<defaultImageLarge>.jpeg"
        // from Constants.ImageDir, then the bundled ic_default. With DiskCacheStrategy.NONE, Glide
        // reads the local file each time and does not copy it into its own disk cache.
        if (!TextUtils.isEmpty(imageName)) {
            Glide.with(context)
                    .load(new File(imageDir, imageName + ".jpeg"))
                    .asBitmap()
                    .placeholder(R.drawable.ic_default)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(new GlideReadImageFromSD(null, imageView, imageName, defaultImageLarge));
        } else if (!TextUtils.isEmpty(defaultImageLarge)) {
            // This path loads straight into the view with the scale_in animation, without a custom
            // target.
            Glide.with(imageView.getContext())
                    .load(new File(Constants.ImageDir + "/" + defaultImageLarge + ".jpeg"))
                    .placeholder(R.drawable.ic_default).animate(R.anim.scale_in)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(imageView);
        } else {
            // With neither an item image nor a default name, the bundled drawable is shown without
            // going through Glide.
            imageView.setImageResource(R.drawable.ic_default);
        }

        // Add the page view to the ViewPager
        container.addView(view);
        // The page must already be in the container when it is returned, since destroyItem later
        // removes exactly this object.
        return view;
    }
}
