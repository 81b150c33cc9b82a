package com.google.android.gms.maps;

/**
 * Stand-in for the map renderer (Google Play services), which needs the Play services app that no
 * machine here has. Keeps the settings it is given.
 */
public final class UiSettings {

    public boolean myLocationButtonEnabled;
    public boolean compassEnabled;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }
}
