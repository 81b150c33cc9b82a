/*
 * Shows one image full screen in a zoomable view and lets the user save a copy to external
 * storage. onCreate picks the source. With an ImageName extra it decodes the file already under
 * ImageDir, or if there is none it downloads the image with Glide and writes it back to that path
 * on a worker thread. Without that extra it decodes the file named by the pathFile extra. The save
 * button's click copies the file at imagePath byte for byte into a folder named after the app. A
 * failed download falls back to setDefaultImageLarge.
 */
package decom.catalog.description;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import decom.catalog.R;
import decom.catalog.launcher.ActivityBase;
import decom.catalog.model.Setting;
import decom.catalog.transaction.TransactionAccountGroup;
import decom.catalog.util.Constants;
import decom.catalog.util.DialogCreator;
import decom.catalog.widget.DecomTouchImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class ActivityTouchImage extends ActivityBase {
    /**
     * Either the ImageName extra or, in the pathFile case, the file's own name; the save click
     * takes its first 13 characters for the copy's name.
     */
    private String imageName;
    /**
     * Starts true and may be cleared in onCreate by the SaveImage permission lookup; every place
     * that reveals the save button checks it.
     */
    private boolean saveAbility=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        System.gc();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_touch_image);
        imageName = getIntent().getStringExtra("ImageName");
        getIntent().getStringExtra("ItemId");
        DecomTouchImageView imageView = (DecomTouchImageView) findViewById(R.id.img);
        final ImageView imageViewDownload = (ImageView) findViewById(R.id.imageViewDownLoad);
        // Hidden at first; each branch below shows it only after it has set the bitmap.
        imageViewDownload.setVisibility(View.GONE);
        TransactionAccountGroup dbAccountGroup = new TransactionAccountGroup(ActivityTouchImage.this);
        String permissionItemIdList = dbImage.getPermissionsItemID(dbAccountGroup, Constants.PermissionType.SaveImage.name());
        // A permission list longer than four characters turns saving off for this screen; a
        // shorter or empty one leaves it on.
        if (permissionItemIdList.length()>4) saveAbility=false;
        // The image shown, and copied by the save button: the item image in ImageDir, or the local
        // file given in the "pathFile" extra.
        final String imagePath;
        if (!TextUtils.isEmpty(imageName)) {
            // Tints the save icon with the settings' text color and paints the viewer background
            // from the settings before any image is loaded.
            imageViewDownload.setColorFilter(Constants.parseColor(getResources(), setting.BaseTextColor, false), PorterDuff.Mode.SRC_ATOP);
            imageView.setBackgroundColor(Constants.parseColor(getResources(),setting.MainBackgroundColor,true));
            imageViewDownload.setImageResource(R.drawable.ic_save);
            imagePath = Constants.ImageDir + "/" + imageName + ".jpeg";
            final File file= new File(imagePath);
            // A file left by an earlier download is decoded directly; otherwise the image is
            // fetched from Image_URL with Glide's disk cache off, and the file written below takes
            // the place of that cache.
            if (file.exists()) {
                try {
                    // Throwable is caught, so an error from decoding a large file, such as an
                    // OutOfMemoryError, leaves the screen without an image or save button instead
                    // of crashing.
                    imageView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
                    if(saveAbility)imageViewDownload.setVisibility(View.VISIBLE);
                } catch (Throwable t) {}
            } else {
                Glide.with(ActivityTouchImage.this).load(Constants.Image_URL + imageName + ".jpeg")
                        .asBitmap()
                        .placeholder(R.drawable.ic_default)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                try {
                                    imageView.setImageBitmap(resource);
                                    if(saveAbility)imageViewDownload.setVisibility(View.VISIBLE);
                                    // Cache the downloaded image locally in the background
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run () {
                                            try {
                                                File file= new File(imagePath);
                                                // Removes any older file first; errors in this
                                                // thread are swallowed and do not affect the bitmap
                                                // already on screen.
                                                if (file.exists())file.delete();
                                                FileOutputStream out = new FileOutputStream(file);
                                                resource.compress(Bitmap.CompressFormat.PNG, 100, out);
                                                out.flush();
                                                out.close();
                                            } catch (Exception e) { }
                                        }
                                    }).start();
                                } catch (Exception e) {}
                            }
                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                // Shows the configured large default image in place of the failed
                                // download; the save button stays hidden because only a successful
                                // load reveals it.
                                setDefaultImageLarge(setting, imageView);
                                super.onLoadFailed(e, errorDrawable);
                            }
                        });
            }
        } else {
            // With no ImageName, the image is read from a local path given in the "pathFile"
            // extra, and the file's name names the saved copy.
            imagePath = getIntent().getStringExtra("pathFile");
            imageName = new File(imagePath).getName();
            try {
                imageView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
                if(saveAbility)imageViewDownload.setVisibility(View.VISIBLE);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        imageViewDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCreator dialogCreator = new DialogCreator();
                File dir = new File(Environment.getExternalStorageDirectory().toString() + "/" + getResources().getString(R.string.app_name));
                // Creates the app-named folder on first save; mkdir creates only this last level,
                // so the external storage root must already exist.
                if (!dir.exists()) dir.mkdir();
                // The copy is named app name + first 13 characters of imageName + .jpeg, so two
                // images that share those 13 characters map to the same file.
                String fileName = getResources().getString(R.string.app_name) + imageName.substring(0, 13) + ".jpeg";
                // An existing file of that name is never overwritten; the user gets the
                // already-available toast instead.
                if (checkImageNameIsExists(dir, fileName))
                    dialogCreator.showToast(getBaseContext(), getResources().getString(R.string.image_isavailable), setting);
                else {
                    String photoDir = dir + "/" + fileName;
                    try {
                        FileInputStream fis = new FileInputStream(imagePath);
                        FileOutputStream fos = new FileOutputStream(photoDir);
                        FileChannel fin = fis.getChannel();
                        FileChannel fout = fos.getChannel();
                        // transferFrom copies from position 0 for the whole source size and
                        // returns the number of bytes moved; a result of zero, as for an empty
                        // source, shows the unsuccessful toast.
                        if (fout.transferFrom(fin, 0, fin.size()) > 0)
                            dialogCreator.showToast(getBaseContext(), getResources().getString(R.string.save_picture_success), setting);
                        else
                            dialogCreator.showToast(getBaseContext(), getResources().getString(R.string.save_picture_unsuccess), setting);
                        fis.close();
                        fos.close();
                        // Asks the media scanner to index the new file so that gallery apps list
                        // it.
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        File file = new File(photoDir);
                        Uri contentUri = Uri.fromFile(file);
                        mediaScanIntent.setData(contentUri);
                        sendBroadcast(mediaScanIntent);
                    } catch (Exception e) {}
                }
            }
        });
    }

    /**
     * True when a file with this name is already present in dir.
     */
    private boolean checkImageNameIsExists(File dir,String fname){
        File file = new File (dir, fname);
        if (file.exists ())
            return true;
        return false;
    }

    /**
     * Two-level fallback: first the DefaultImageLarge record for this setting, loaded from
     * ImageDir; if that name is empty or the load fails, the built-in ic_default drawable.
     */
    private void setDefaultImageLarge(Setting setting, final DecomTouchImageView imageView) {
        String defaultImageName = dbImage.getImageName(setting.RecordID, Constants.ImageType.DefaultImageLarge.name());
        if (!TextUtils.isEmpty(defaultImageName)) {
            Glide.with(ActivityTouchImage.this).load(new File(Constants.ImageDir + "/" + defaultImageName + ".jpeg"))
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            imageView.setImageBitmap(bitmap);
                        }
                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            imageView.setImageResource(R.drawable.ic_default);
                        }
                    });
        } else imageView.setImageResource(R.drawable.ic_default);
    }

    @Override
    public void onBackPressed() {
        // Runs the normal back handling, then replaces the default exit animation with a fade.
        System.gc();
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
    }
}
