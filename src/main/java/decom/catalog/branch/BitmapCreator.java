/*
 * Builds a round map-marker bitmap. The ic_map_circle background is tinted with the setting's
 * ActionBarBackColor, and the given picture is cut to an oval, scaled to the marker image size and
 * drawn inset by the marker padding. The result has the pixel size of the background resource.
 */
package decom.catalog.branch;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import decom.catalog.R;
import decom.catalog.model.Setting;
import decom.catalog.util.Constants;

public class BitmapCreator {

    /**
     * Makes a marker from a drawable resource; hasImage is false, so the tint filter stays on the
     * paint and also colours the icon.
     */
    public Bitmap getBitmap(int resID, Resources res, Setting setting) {
        return getBitmap(BitmapFactory.decodeResource(res, resID), res, setting, false);
    }

    public Bitmap getBitmap(Bitmap image, Resources res, Setting setting, boolean hasImage) {

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        Bitmap bmp = BitmapFactory.decodeResource(res, R.drawable.ic_map_circle);
        Bitmap output = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        paint.setColorFilter(new PorterDuffColorFilter(Constants.parseColor(res, setting.ActionBarBackColor, true), PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(bmp, 0, 0, paint);

        // Only a real picture drops the tint before it is drawn.
        if (hasImage) paint.setColorFilter(null);

        //creating circle image
        Bitmap output1 = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvasImage = new Canvas(output1);
        canvasImage.drawARGB(0, 0, 0, 0);
        Rect rect = new Rect(0, 0, image.getWidth(), image.getHeight());
        // The oval is the mask: with SRC_IN set next, the picture is kept only where the oval was
        // drawn, which leaves the corners transparent.
        canvasImage.drawOval(new RectF(rect), paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvasImage.drawBitmap(image, rect, rect, paint);

        int size = res.getDimensionPixelSize(R.dimen.mapMarker_ImageSize);
        int sizePadding = res.getDimensionPixelSize(R.dimen.mapMarker_ImagePadding);
        Bitmap img = getResizedBitmap(output1, size, size);
        // Drawn with no paint, so neither the filter nor the transfer mode applies here.
        canvas.drawBitmap(img, sizePadding, sizePadding, null);

        return output;

    }

    /**
     * Scales each axis on its own, so the aspect ratio is not kept: a 300x200 picture sized to
     * 60x60 gets factors 0.2 and 0.3.
     */
    private Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);

    }

}
