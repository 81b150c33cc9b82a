package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for the map renderer (Google Play services), which needs the Play services app that no
 * machine here has. Places a position on the map's view with the Web Mercator projection of the
 * camera it was taken from: the world is 256 dp wide at zoom 0, the camera target at the centre.
 */
public final class Projection {

    private final LatLng target;
    private final double scale;
    private final int width;
    private final int height;

    Projection(LatLng target, float zoom, int width, int height, float density) {
        this.target = target;
        this.scale = 256 * density * Math.pow(2, zoom);
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round(width / 2.0 + (x(location.longitude) - x(target.longitude)) * scale),
                (int) Math.round(height / 2.0 + (y(location.latitude) - y(target.latitude)) * scale));
    }

    private static double x(double longitude) {
        return longitude / 360 + 0.5;
    }

    private static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
