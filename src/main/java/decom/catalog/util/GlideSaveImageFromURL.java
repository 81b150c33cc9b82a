/*
 * Takes a bitmap fetched from the network, shows it in the view and writes it to ImageDir under
 * the image's name on a new thread. If the network load fails and a default name was given, that
 * default image is loaded from ImageDir instead, with a placeholder and an animation.
 */
package decom.catalog.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;
import java.io.FileOutputStream;

import decom.catalog.R;

public class GlideSaveImageFromURL extends SimpleTarget<Bitmap> {

    private final ImageView view;
    private String imageName;
    private String defaultImageName;

    public GlideSaveImageFromURL(ImageView view, String imageName, String defaultImageName) {
        this.view = view;
        this.imageName = imageName;
        this.defaultImageName = defaultImageName;
    }

    @Override
    public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

        try {
            // The write runs on its own thread so the disk work does not hold up the callback; its
            // errors are ignored because the bitmap is still shown.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    try {


                        File file = new File(Constants.ImageDir + "/" + imageName + ".jpeg");

                        // An existing file with the same name is deleted first, so the newest
                        // download replaces it.
                        if (file.exists())
                            file.delete();

                        FileOutputStream out = new FileOutputStream(file);
                        resource.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.flush();
                        out.close();
                    } catch (Exception ex) {
                    }

                }
            }).start();
            // The view is set straight away, without waiting for the write to finish.
            view.setImageBitmap(resource);
        } catch (Exception ex) {
        }
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        super.onLoadFailed(e, errorDrawable);
        // With a null or empty default name, the view keeps whatever Glide's failure handling left
        // in it.
        if (!TextUtils.isEmpty(defaultImageName))
            Glide.with(view.getContext()).load(new File(Constants.ImageDir + "/" + defaultImageName + ".jpeg"))
                    .placeholder(R.drawable.ic_default).animate(R.anim.scale_in_2).diskCacheStrategy(DiskCacheStrategy.NONE).into(view);
    }

}
