/*
 * Shows one branch, read from the "Branch" intent extra, as a marker on a Google map and draws a
 * route to it once the device location is known. Each resume or refresh tap runs getServiceStatus,
 * which checks Play Services. On success initMap gets the map and loadMap configures it and calls
 * showMarker. showMarker picks the marker icon from the branch's stored image, the default small
 * image or a drawable. setMarker then places the marker and, if a location fix exists, starts
 * DrawRouteTask, which fetches Directions JSON in the background and draws the parsed points as a
 * polyline. marketerPosition and polyLine are shared by the location listener, setMarker and the
 * task.
 */
package decom.catalog.branch;

import android.content.Context;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import decom.catalog.R;
import decom.catalog.launcher.ActivityBase;
import decom.catalog.model.Branch;
import decom.catalog.util.Constants;
import decom.catalog.util.DialogCreator;
import decom.catalog.widget.RippleDecoratorView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class ActivityBranchMap extends ActivityBase {

    /**
     * Directory holding stored images, each saved as <name>.jpeg.
     */
    private File imageDir;
    private GoogleMap map;
    /**
     * Default small image for the setting's record, decoded once in onCreate; null when none is
     * stored or decoding fails, and markers then use R.drawable.ic_default.
     */
    private Bitmap defaultBitmap;
    /**
     * Last route line added; setMarker removes it before requesting a new route.
     */
    private Polyline polyLine;
    private MapInfoWindow infoWindow;
    private String imageName;
    private Branch branch;
    private BitmapCreator bitmapCreator;
    private DialogCreator dialogCreator;
    private DirectionsJSONParser mapParser;
    /**
     * Latest position from the map's my-location layer; it stays null until the first fix, and
     * while it is null no route is requested.
     */
    private LatLng marketerPosition;
    /**
     * Fixed fallback point, used as the camera target without a fix and as the marker position
     * when a branch coordinate is zero.
     */
    private LatLng decomPoint  = new LatLng(32.65764003988592,51.69998075813055);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_branch_map);
        imageDir      = new File(Constants.ImageDir);
        infoWindow    = new MapInfoWindow(this);
        dialogCreator = new DialogCreator();
        mapParser     = new DirectionsJSONParser();
        bitmapCreator = new BitmapCreator();
        defaultBitmap = getBitMap();

        ((RippleDecoratorView) findViewById(R.id.RippleDecoratorView)).setRippleColor(Constants.parseColor(getResources(), setting.RippleColor, true));

        branch        = (Branch)getIntent().getSerializableExtra("Branch");
        if(branch != null)
        {
            // Looked up by branch record ID and the Image type; an empty result makes showMarker
            // use a default icon.
            imageName = dbImage.getImageName(branch.RecordID,Constants.ImageType.Image.name());
        }

        // A refresh re-runs the Play Services check, map setup and marker drawing; any exception
        // is only printed.
        findViewById(R.id.imageRefresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (branch != null) {
                        getServiceStatus();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Running on every resume means that returning from a Play Services dialog or
            // resolution screen checks the status again and sets the map up again.
            if (branch != null) {
                getServiceStatus();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * SUCCESS sets up the map. Update-required and disabled show the Play Services error dialog.
     * Sign-in and resolution-required start a resolution with the status as request code. The
     * other listed codes show a toast, and unlisted codes do nothing.
     */
    private void getServiceStatus() {
        int serviceStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(ActivityBranchMap.this);
        switch (serviceStatus){
            case ConnectionResult.SUCCESS :
                initMap();
                break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED  :
            case ConnectionResult.SERVICE_DISABLED :
                GooglePlayServicesUtil.getErrorDialog(serviceStatus, ActivityBranchMap.this ,serviceStatus).show();
                break;
            case ConnectionResult.INVALID_ACCOUNT:
                dialogCreator.showToast(ActivityBranchMap.this ,getString(R.string.INVALID_ACCOUNT), setting);
                break;
            case ConnectionResult.NETWORK_ERROR:
                dialogCreator.showToast(ActivityBranchMap.this ,getString(R.string.NETWORK_ERROR), setting);
                break;
            case ConnectionResult.INTERNAL_ERROR :
                dialogCreator.showToast(ActivityBranchMap.this ,getString(R.string.INTERNAL_ERROR), setting);
                break;
            case ConnectionResult.SIGN_IN_REQUIRED :
            case ConnectionResult.RESOLUTION_REQUIRED :
                ConnectionResult result = new ConnectionResult(serviceStatus, null);
                try {
                    result.startResolutionForResult(ActivityBranchMap.this, serviceStatus);
                } catch (IntentSender.SendIntentException e) {
                    dialogCreator.showToast(ActivityBranchMap.this , e.getMessage(), setting);
                }
                break;
            case ConnectionResult.DATE_INVALID:
                dialogCreator.showToast(ActivityBranchMap.this ,getString(R.string.DATE_INVALID), setting);
                break;
            case ConnectionResult.LICENSE_CHECK_FAILED:
                dialogCreator.showToast(ActivityBranchMap.this ,getString(R.string.LICENSE_CHECK_FAILED), setting);
                break;
            case ConnectionResult.DEVELOPER_ERROR:
                dialogCreator.showToast(ActivityBranchMap.this ,getString(R.string.DEVELOPER_ERROR), setting);
                break;
            case ConnectionResult.INTERRUPTED :
                dialogCreator.showToast(ActivityBranchMap.this ,getString(R.string.INTERRUPTED), setting);
                break;
            case ConnectionResult.TIMEOUT:
                dialogCreator.showToast(ActivityBranchMap.this ,getString(R.string.TIMEOUT), setting);
                break;
            case ConnectionResult.CANCELED:
                dialogCreator.showToast(ActivityBranchMap.this ,getString(R.string.connection_canceled), setting);
                break;
            case ConnectionResult.DRIVE_EXTERNAL_STORAGE_REQUIRED:
                dialogCreator.showToast(ActivityBranchMap.this ,getString(R.string.DRIVE_EXTERNAL_STORAGE_REQUIRED), setting);
                break;
        }
    }
    private void initMap() {
        // The map is fetched once and cached; it is looked up again only while still null.
        if (map == null) {
            map = ((MapFragment)getFragmentManager().findFragmentById(R.id.map)).getMap();
        }
        if (map == null) {
            dialogCreator.showToast(ActivityBranchMap.this , getString(R.string.unable_loading_map), setting);
        }
        else {
            loadMap();
        }
    }
    private void loadMap() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // A disabled GPS provider only triggers a warning toast; map setup still goes on.
        boolean enabledGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!enabledGPS) {
            dialogCreator.showToast(ActivityBranchMap.this , getString(R.string.check_gps_status), setting);
        }

        if(map != null) {
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            map.setTrafficEnabled(true);
            map.getUiSettings().setMyLocationButtonEnabled(true);
            map.getUiSettings().setCompassEnabled(true);
            // Enables the my-location layer, whose fixes feed onMyLocationChange and whose button
            // calls showMarker.
            map.setMyLocationEnabled(true);
            map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    // Returning false keeps the map's default marker-click behaviour of centring
                    // on the marker and opening its info window.
                    return false;
                }
            });
            map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                @Override
                public void onMyLocationChange(Location location) {
                    // The first fix draws the route at once; later ones are only stored for the
                    // next showMarker, not drawn on each location change.
                    boolean firstFix  = marketerPosition == null;
                    marketerPosition  = new LatLng(location.getLatitude(), location.getLongitude());
                    if (firstFix)
                        showMarker();
                }
            });
            map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                @Override
                public boolean onMyLocationButtonClick() {
                    showMarker();
                    // Returning false lets the map also perform its default move to the user's
                    // location after showMarker has redrawn.
                    return false;

                }
            });

            map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                @Override
                public View getInfoContents(Marker marker) {
                    return null;
                }
                // Every marker reuses the single infoWindow view, titled with the branch name in
                // the action bar colour; because this returns non-null, getInfoContents is not
                // consulted.
                @Override
                public View getInfoWindow(Marker marker) {
                    infoWindow.setTitle(branch.Name, Constants.parseColor(getResources(), setting.ActionBarBackColor, true));
                    return infoWindow;
                }
            });
            map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

                @Override
                public void onInfoWindowClick(Marker marker) {
                }
            });
            // The first draw usually happens before any location fix, so it places only the
            // marker; the route waits for the first fix.
            showMarker();
        }
    }

    protected void showMarker(){
        // Clearing first removes the previous marker and route line, so repeated calls do not
        // stack markers.
        map.clear();
        if(branch != null) {
            // Icon order: the stored branch image, else the default bitmap, else the ic_default
            // drawable.
            if (TextUtils.isEmpty(imageName)) {
                if (defaultBitmap == null)
                    setMarker(bitmapCreator.getBitmap(R.drawable.ic_default, getResources(), setting));
                else
                    setMarker(bitmapCreator.getBitmap(defaultBitmap, getResources(), setting, true));
            } else {
                // Loaded asynchronously with Glide's disk cache off, so the file is read from disk
                // each time; setMarker runs in the callback, after the clear above.
                Glide.with(this).load(new File(imageDir, imageName +".jpeg")).asBitmap()
                        .animate(R.anim.scale_in).diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(new SimpleTarget<Bitmap>() {
                                  @Override
                                  public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                      setMarker(bitmapCreator.getBitmap(resource, getResources(), setting, true));
                                  }

                                  // A missing or unreadable image file falls back to the same
                                  // default icons as the no-image case.
                                  @Override
                                  public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                      super.onLoadFailed(e, errorDrawable);
                                      if (defaultBitmap == null)
                                          setMarker(bitmapCreator.getBitmap(R.drawable.ic_default, getResources(), setting));
                                      else
                                          setMarker(bitmapCreator.getBitmap(defaultBitmap, getResources(), setting, true));

                                  }
                              }
                        );
            }
        }
    }

    private void setMarker(Bitmap bitmap)
    {
        LatLng position;
        double latitude  = Constants.stringToDouble(branch.Latitude);
        double longitude = Constants.stringToDouble(branch.Longitude);

        // A zero coordinate puts the marker at decomPoint; for example, latitude "32.6" with
        // longitude "0" gives decomPoint rather than (32.6, 0).
        if((latitude == 0) || (longitude == 0))
            position = decomPoint;
        else
            position = new LatLng(latitude, longitude);

        BitmapDescriptor icon;
        // A null bitmap gets the standard pin tinted with hue 100.
        if(bitmap == null)
            icon = BitmapDescriptorFactory.defaultMarker(100.0F);
        else
            icon = BitmapDescriptorFactory.fromBitmap(bitmap);
        MarkerOptions markerOptions = new MarkerOptions()
                .title(branch.Name)
                .icon(icon)
                .position(position)
                .snippet(branch.RecordID);

        Marker marker = map.addMarker(markerOptions);
        // The route and the zoom to the user need both a fix and an added marker; otherwise the
        // camera jumps to decomPoint.
        if((marketerPosition != null) && (marker != null)) {
            if (polyLine != null)
                polyLine.remove();

            DrawRouteTask t = new DrawRouteTask();
            // The route runs from the current fix to the marker's position, which may be
            // decomPoint.
            t.execute(getDirectionsUrl(marketerPosition, marker.getPosition()));

            int zoom       = 14;
            // The camera jumps to the user's position at zoom 14, then a zoom-to-14 animation runs
            // over 5000 ms.
            int zoomTime   = 5 * 1000; // in milliseconds
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(marketerPosition, zoom));
            map.animateCamera(CameraUpdateFactory.zoomTo(zoom), zoomTime, null);
            marker.showInfoWindow();
        }
        else
        {
            // Without a fix the camera centres on decomPoint, not on the branch marker, even when
            // the branch has coordinates.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(decomPoint, 14));
        }
    }
    /**
     * Builds a Directions JSON URL from the two points, each written as "lat,lng" with Java's
     * double formatting; for example (32.6, 51.7) to (32.65, 51.69) gives
     * ...json?origin=32.6,51.7&destination=32.65,51.69&sensor=true.
     */
    private String getDirectionsUrl(LatLng origin, LatLng dest) {
        StringBuilder urlString = new StringBuilder();
        // Origin of route
        String str_origin = origin.latitude + "," + origin.longitude;
        // Destination of route
        String str_dest = dest.latitude + "," + dest.longitude;
        urlString.append("https://maps.googleapis.com/maps/api/directions/json");
        urlString.append("?origin=");
        urlString.append(str_origin);
        urlString.append("&destination=");
        urlString.append(str_dest);
        String sensor         = "sensor=true";
        urlString.append("&");
        urlString.append(sensor);
        return urlString.toString();
    }
    /**
     * Decodes ImageDir/<name>.jpeg for the setting's DefaultImageSmall record; returns null when
     * no name is stored or decoding yields nothing or throws.
     */
    private Bitmap getBitMap(){
        Bitmap tempBitmap  = null;
        String imageName   = dbImage.getImageName(setting.RecordID,Constants.ImageType.DefaultImageSmall.name());
        if(!TextUtils.isEmpty(imageName)) {
            try {
                tempBitmap = BitmapFactory.decodeFile(Constants.ImageDir + "/" + imageName  + ".jpeg");
            }
            catch (Exception ignored){
            }
        }
        return  tempBitmap;
    }

    /**
     * Downloads and parses in the background and draws in onPostExecute on the UI thread; each
     * route is a list of points, and each point is a map with "lat" and "lng" string values.
     */
    private class DrawRouteTask extends AsyncTask<String, Void, List<List<HashMap<String, String>>>> {
        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... urlString) {

            List<List<HashMap<String, String>>> routes = null;
            try {

                StringBuilder result = new StringBuilder();
                URL url = new URL(urlString[0]);
                // Only the first URL passed to execute is used.
                HttpsURLConnection urlConnection = (HttpsURLConnection)url.openConnection();
                urlConnection.connect();
                InputStream iStream                 = urlConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(iStream));

                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                reader.close();
                // Any network, read or parse failure is swallowed and leaves routes null, so
                // nothing is drawn.
                routes = mapParser.parse(new JSONObject(result.toString()));

            } catch (Throwable e) {

            }
            return routes;
        }
        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> routes) {
            super.onPostExecute(routes);

            if(routes != null) {
                ArrayList<LatLng> points = null;
                PolylineOptions lineOptions = null;
                try {
                    // lineOptions is replaced on each pass, so only the last parsed route is
                    // drawn; with two routes, only the second appears.
                    for (List<HashMap<String, String>> path : routes) {
                        points = new ArrayList<>();
                        lineOptions = new PolylineOptions();
                        for (int j = 0; j < path.size(); j++) {
                            HashMap<String, String> point = path.get(j);

                            double lat = Double.parseDouble(point.get("lat"));
                            double lng = Double.parseDouble(point.get("lng"));
                            LatLng position = new LatLng(lat, lng);

                            points.add(position);
                        }
                        lineOptions.addAll(points);
                        lineOptions.width(getResources().getDimensionPixelSize(R.dimen.map_pathWidth));
                        // The action bar colour must be a string Color.parseColor accepts;
                        // otherwise the exception is caught below and no line is added.
                        lineOptions.color(Color.parseColor(setting.ActionBarBackColor));
                    }
                    // lineOptions stays null for an empty route list; the added line is kept in
                    // polyLine so the next setMarker can remove it.
                    if(lineOptions != null)
                        polyLine = map.addPolyline(lineOptions);

                }
                catch (Exception ignored){

                }
            }
        }
    }

}
