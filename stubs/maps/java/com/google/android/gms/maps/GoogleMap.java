package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the map renderer (Google Play services), which needs the Play services app that no
 * machine here has. Nothing is drawn: the map keeps the markers, polylines, camera, listeners and
 * info-window adapter it is given, so that what a screen put on it can be read back. With my
 * location on, it follows the device location from LocationManager and reports it.
 */
public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();
    }

    // What the map was given, read back by tests.
    public final List<Marker> markers = new ArrayList<>();
    public final List<Polyline> polylines = new ArrayList<>();
    public LatLng cameraTarget = new LatLng(0, 0);
    public float cameraZoom;
    public int mapType;
    public boolean trafficEnabled;
    public boolean myLocationEnabled;
    public Location myLocation;
    public OnMarkerClickListener onMarkerClickListener;
    public OnMyLocationChangeListener onMyLocationChangeListener;
    public OnMyLocationButtonClickListener onMyLocationButtonClickListener;
    public InfoWindowAdapter infoWindowAdapter;
    public OnInfoWindowClickListener onInfoWindowClickListener;
    /** The marker whose info window is shown, and the view the adapter gave for it. */
    public Marker infoWindowMarker;
    public View infoWindow;

    private final View view;
    private final UiSettings uiSettings = new UiSettings();
    private final LocationManager locationManager;
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            setMyLocation(location);
        }
    };

    GoogleMap(View view) {
        this.view = view;
        locationManager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Follows the GPS and network providers. A location the device already knows is reported too,
     * after the caller has set its listeners, as the renderer reports its first fix.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        locationManager.removeUpdates(locationListener);
        if (!enabled)
            return;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (!locationManager.getAllProviders().contains(provider))
                continue;
            locationManager.requestLocationUpdates(provider, 1000, 0, locationListener);
            final Location last = locationManager.getLastKnownLocation(provider);
            if (last != null) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        if (myLocationEnabled && myLocation == null)
                            setMyLocation(last);
                    }
                });
            }
        }
    }

    private void setMyLocation(Location location) {
        myLocation = location;
        if (onMyLocationChangeListener != null)
            onMyLocationChangeListener.onMyLocationChange(location);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        onMyLocationChangeListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        onMyLocationButtonClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        infoWindowMarker = null;
        infoWindow = null;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(polylines, options);
        polylines.add(polyline);
        return polyline;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null)
            cameraTarget = update.target;
        cameraZoom = update.zoom;
    }

    /**
     * Nothing is animated: the camera is moved at once and the move is finished.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null)
            callback.onFinish();
    }

    public Projection getProjection() {
        return new Projection(cameraTarget, cameraZoom, view.getWidth(), view.getHeight(),
                view.getResources().getDisplayMetrics().density);
    }

    /**
     * The stand-in's own, called by Marker.showInfoWindow: the window comes from the adapter as
     * the renderer asks for it, getInfoWindow first, then getInfoContents.
     */
    public void showInfoWindow(Marker marker) {
        infoWindowMarker = marker;
        infoWindow = null;
        if (infoWindowAdapter != null) {
            infoWindow = infoWindowAdapter.getInfoWindow(marker);
            if (infoWindow == null)
                infoWindow = infoWindowAdapter.getInfoContents(marker);
        }
    }
}
