package decom.catalog.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;
import java.io.FileOutputStream;

public class GlideSaveIconFromURL extends SimpleTarget<Bitmap> {

    private final ImageView view;
    private String imageName;

    public GlideSaveIconFromURL(ImageView view, String imageName) {
        this.view = view;
        this.imageName = imageName;
    }

    /**
     * The bitmap is shown right away on the calling thread. It is then written to
     * IconDir/<name>.png on a new thread, so the disk write does not block the UI. An existing
     * file is replaced. Write failures are ignored because the view already shows the image.
     */
    @Override
    public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

        try {
            view.setImageBitmap(resource);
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
