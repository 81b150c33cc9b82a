package decom.catalog.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;
import java.io.FileOutputStream;

import decom.catalog.item.ItemListener;

public class GlideSaveIconFromURL extends SimpleTarget<Bitmap> {

    private final ImageView view;
    private String imageName;
    private Constants.ImageType imageType;
    private ItemListener itemListener;

    public GlideSaveIconFromURL(ImageView view, String imageName) {
        this.view = view;
        this.imageName = imageName;
    }

    /**
     * For an icon that goes to a listener instead of a view (item/GlideReadIconFromSD).
     */
    public GlideSaveIconFromURL(String imageName, Constants.ImageType imageType, ItemListener itemListener) {
        this.view = null;
        this.imageName = imageName;
        this.imageType = imageType;
        this.itemListener = itemListener;
    }

    /**
     * The bitmap is shown right away on the calling thread, or given to the listener when there
     * is no view. It is then written to
     * IconDir/<name>.png on a new thread, so the disk write does not block the UI. An existing
     * file is replaced. Write failures are ignored because the view already shows the image.
     */
    @Override
    public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

        try {
            if (view != null)
                view.setImageBitmap(resource);
            else if (itemListener != null)
                itemListener.onIconLoaded(imageType, resource);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        File file = new File(Constants.IconDir + "/" + imageName + ".png");

                        if (file.exists())
                            file.delete();

                        FileOutputStream out = new FileOutputStream(file);
                        // PNG is lossless, so the quality value 100 has no effect.
                        resource.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.flush();
                        out.close();

                    } catch (Exception ex) {
                    }
                }
            }).start();
        } catch (Exception ex) {
        }
    }
}
