package decom.catalog.util;

import android.graphics.Bitmap;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;

import decom.decomslider.SliderTypes.TextSliderView;

/**
 * Stores a downloaded slider image as ImageDir/<name>.jpeg, the file ThemeFragment looks for next
 * time, and then gives that file to the slider view. An existing file is replaced; if the write
 * fails the view is left without the image.
 */
public class GlideSaveSliderImageFromURL extends SimpleTarget<Bitmap> {

    private final TextSliderView view;
    private String imageName;

    public GlideSaveSliderImageFromURL(String imageName, TextSliderView view) {
        this.view = view;
        this.imageName = imageName;
    }

    @Override
    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
        File file = new File(Constants.ImageDir + "/" + imageName + ".jpeg");
        if (GlideSaveFromURL.save(resource, file))
            view.image(file);
    }
}
