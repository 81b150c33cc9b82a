package decom.catalog.util;

import android.graphics.Bitmap;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Glide target that only stores the downloaded bitmap in the given file, for images fetched ahead
 * of use. The write runs on a new thread; an existing file is replaced and failures are ignored.
 */
public class GlideSaveFromURL extends SimpleTarget<Bitmap> {

    private final File file;

    public GlideSaveFromURL(File file) {
        this.file = file;
    }

    @Override
    public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                save(resource, file);
            }
        }).start();
    }

    /**
     * Writes the bitmap to the file, replacing an existing one; false when the write fails.
     */
    static boolean save(Bitmap resource, File file) {
        try {
            if (file.exists())
                file.delete();

            FileOutputStream out = new FileOutputStream(file);
            resource.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }
}
