package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Stand-in for the map renderer (Google Play services), which needs the Play services app that no
 * machine here has. A marker icon: a bitmap, or with none the standard pin in the given hue.
 */
public final class BitmapDescriptor {

    public final Bitmap bitmap;
    public final float hue;

    BitmapDescriptor(Bitmap bitmap, float hue) {
        this.bitmap = bitmap;
        this.hue = hue;
    }
}
