package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Stand-in for the map renderer (Google Play services), which needs the Play services app that no
 * machine here has.
 */
public final class BitmapDescriptorFactory {

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(null, hue);
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image, 0);
    }
}
