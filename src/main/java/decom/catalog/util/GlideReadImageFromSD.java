/*
 * Glide view target for item images that falls back to the network when the first load fails. On
 * failure it builds Image_URL plus the name plus ".jpeg" and passes the request to
 * GlideSaveImageFromURL, which shows the bitmap, stores it in ImageDir and can fall back to a
 * default image.
 */
package decom.catalog.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.ImageViewTarget;

public class GlideReadImageFromSD extends ImageViewTarget<Bitmap> {
    private String imageName;
    private String defaultImageName;

    public GlideReadImageFromSD(ImageView view, String imageName) {
        super(view);
        this.imageName = imageName;
    }

    /**
     * defaultImageName goes on to GlideSaveImageFromURL, which loads it from ImageDir if the
     * network load also fails.
     */
    public GlideReadImageFromSD(ArrayAdapter adapter, ImageView view, String imageName, String defaultImageName) {
        super(view);
        this.imageName = imageName;
        this.defaultImageName = defaultImageName;
    }

    @Override
    protected void setResource(Bitmap resource) {
        // The view is made visible here because it may have been hidden before loading.
        view.setVisibility(View.VISIBLE);
        view.setImageBitmap(resource);
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        super.onLoadFailed(e, errorDrawable);

        // For example, imageName "p7" gives Image_URL + "p7.jpeg"; skipping the disk cache leaves
        // the file written to ImageDir as the stored copy.
        String imageURL = Constants.Image_URL + imageName + ".jpeg";
        Glide.with(view.getContext()).load(imageURL).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(new GlideSaveImageFromURL(view, imageName, defaultImageName));
    }
}
