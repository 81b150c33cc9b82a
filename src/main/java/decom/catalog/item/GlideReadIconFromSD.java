/*
 * Glide target for an icon bitmap of one image type. It sends the loaded bitmap to the
 * ItemListener. If loading fails, it starts a second Glide request for the icon's PNG at
 * Constants.Icon_URL and gives that result to GlideSaveIconFromURL.
 */
package decom.catalog.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import decom.catalog.util.Constants;
import decom.catalog.util.GlideSaveIconFromURL;

public class GlideReadIconFromSD extends SimpleTarget<Bitmap> {

    private String imageName;
    private Context context;
    private ItemListener itemListener;
    private Constants.ImageType imageType;


    public GlideReadIconFromSD(Context context,
                               String imageName, Constants.ImageType imageType,
                               ItemListener itemListener) {
        this.imageName = imageName;
        this.context = context;
        this.imageType = imageType;
        this.itemListener = itemListener;
    }

    @Override
    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
        if (itemListener != null) {
            itemListener.onIconLoaded(imageType, bitmap);
        }
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        super.onLoadFailed(e, errorDrawable);

        String imageURL = Constants.Icon_URL + imageName + ".png";
        Glide.with(context)
                .load(imageURL)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(new GlideSaveIconFromURL(imageName, imageType, itemListener));
    }
}
