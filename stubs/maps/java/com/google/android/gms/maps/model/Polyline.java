package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Stand-in for the map renderer (Google Play services), which needs the Play services app that no
 * machine here has. A line keeps what it was added with, read back by tests, and is taken off the
 * map's list of lines by remove.
 */
public final class Polyline {

    private final List<Polyline> lines;
    public final List<LatLng> points;
    public final float width;
    public final int color;

    public Polyline(List<Polyline> lines, PolylineOptions options) {
        this.lines = lines;
        points = options.points;
        width = options.width;
        color = options.color;
    }

    public void remove() {
        lines.remove(this);
    }
}
