package com.google.android.gms.maps.model;

/**
 * Stand-in for the map renderer (Google Play services), which needs the Play services app that no
 * machine here has. A position in degrees.
 */
public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
