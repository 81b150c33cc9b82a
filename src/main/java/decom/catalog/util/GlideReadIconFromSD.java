/*
 * Glide target that puts a loaded icon bitmap into an ImageView. If the first load fails, it
 * requests Constants.Icon_URL plus the name plus ".png" without disk caching, and
 * GlideSaveIconFromURL shows the result and writes it to IconDir.
 */
package decom.catalog.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public class GlideReadIconFromSD extends SimpleTarget<Bitmap> {
    private final ImageView view;
    private String imageName;

    public GlideReadIconFromSD(ImageView view, String imageName){
        this.view = view;
        this.imageName = imageName;
    }

    @Override
    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
        view.setImageBitmap(resource);
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        super.onLoadFailed(e, errorDrawable);

        // For example, imageName "a12" gives Icon_URL + "a12.png".
        String imageURL = Constants.Icon_URL +  imageName + ".png";
        Glide.with(view.getContext()).load(imageURL).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(new GlideSaveIconFromURL(view, imageName));
    }
}
