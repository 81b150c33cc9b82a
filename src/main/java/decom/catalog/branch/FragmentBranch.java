/*
 * Shows a paged list of branches from the local database, ordered by distance when a device
 * location is known. onCreateView reads the Setting, LauncherItem, IsHierarchy flag and ItemGroup
 * arguments, and it starts a location lookup only if an ItemGroup is present. With GPS off the
 * list loads at once without a location. Otherwise a GPS fix, or after 10 seconds the last known
 * GPS location, is handed to locationFind, which builds a fresh AdapterBranch. Scrolling near the
 * end appends the next page, and the host can call removeUpdates to stop listening.
 */
package decom.catalog.branch;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import decom.catalog.R;
import decom.catalog.model.Branch;
import decom.catalog.model.ItemGroup;
import decom.catalog.model.LauncherItem;
import decom.catalog.model.Setting;
import decom.catalog.transaction.TransactionAccountGroup;
import decom.catalog.transaction.TransactionBranch;
import decom.catalog.transaction.TransactionImage;
import decom.catalog.util.Constants;
import decom.catalog.util.DialogCreator;
import decom.catalog.widget.DecomLoadingLayout;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class FragmentBranch extends Fragment {

    private RecyclerView recycleView;
    private AdapterBranch adapter;
    /**
     * Page size: each query returns at most this many rows, and a shorter page marks the end of
     * the list.
     */
    private int seed = 20;
    private LocationManager locationManager;
    private TransactionImage dbImage;
    private TransactionBranch dbBranch;
    private DecomLoadingLayout loadingLayout;
    private boolean isEndOFList;
    private Timer timer1;
    private Setting setting;
    private Location myLocation;
    private boolean gps_enabled;
    /**
     * Blocks a second load while one runs; because loading here is synchronous, it is set and
     * cleared within one scroll callback.
     */
    private boolean takeInProgress;
    private DialogCreator dialogCreator;
    private LauncherItem launcherItem;
    /**
     * A value of 1 selects branches of the ItemGroup; any other value selects those of the
     * LauncherItem.
     */
    private int IsHierarchy;
    private ItemGroup itemGroup;

    public FragmentBranch() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        dbImage = new TransactionImage(getActivity());
        dbBranch = new TransactionBranch(getActivity());
        dialogCreator = new DialogCreator();

        View view = inflater.inflate(R.layout.fragment_branch, container, false);

        loadingLayout = (DecomLoadingLayout) view.findViewById(R.id.loadingLayout);
        recycleView = (RecyclerView) view.findViewById(R.id.recyclerView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recycleView.setLayoutManager(mLayoutManager);
        recycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Only downward scrolls can trigger a load.
                if (dy > 0) {
                    int visibleItemCount = mLayoutManager.getChildCount();
                    int totalItemCount = mLayoutManager.getItemCount();
                    int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

                    // Loads when fewer than 10 rows remain below the visible ones. For example,
                    // first 5, 6 visible and 20 loaded gives 21 > 20, so rows from offset 20 are
                    // fetched.
                    if ((firstVisibleItem + visibleItemCount + 10) > totalItemCount && !takeInProgress && !isEndOFList) {
                        // No children are laid out yet, so the counts say nothing about the scroll
                        // position.
                        if (firstVisibleItem == 0 && visibleItemCount == 0)
                            return;
                        takeInProgress = true;
                        // The current item count serves as the query offset.
                        ArrayList<Branch> list = getList(totalItemCount);
                        adapter.addAll(list);
                        adapter.notifyDataSetChanged();
                        takeInProgress = false;
                        if (list.size() < seed)
                            isEndOFList = true;
                    }

                }
            }
        });

        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        Bundle b = getArguments();
        if (b != null) {
            setting = (Setting) b.getSerializable("Setting");
            launcherItem = (LauncherItem) b.getSerializable("LauncherItem");
            loadingLayout.setSetting(setting);
            IsHierarchy = b.getInt("IsHierarchy", 0);
            itemGroup = (ItemGroup) b.getSerializable("ItemGroup");
            // Without an ItemGroup argument nothing is loaded here.
            if (itemGroup != null)
                getLocation();
        }

        return view;
    }

    public void getLocation() {

        loadingLayout.startLoading();

        try {
            // An exception leaves gps_enabled at its previous value, which is false on first use.
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        if (!gps_enabled) {
            loadingLayout.stopLoading();
            recycleView.setAdapter(null);
            // myLocation is whatever was found before, or null, in which case getList queries
            // without coordinates.
            adapter = new AdapterBranch(setting, getList(0), dbImage, myLocation, getContext());
            recycleView.setAdapter(adapter);

        } else {
            // Zero minimum time and distance, so the first fix is delivered as soon as it arrives.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
            // A lookup started again replaces the pending one, whose fallback must not fire too.
            if (timer1 != null)
                timer1.cancel();
            timer1 = new Timer();
            // fall back to the last known location if no update arrives in time
            timer1.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own thread; stopping updates here keeps a late fix from
                    // also calling locationFind.
                    locationManager.removeUpdates(locationListener);
                    Location location = null;
                    Location net_loc = null;
                    Location gps_loc = null;
                    if (gps_enabled) {
                        gps_loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    }

                    if (gps_loc != null && net_loc != null) {
                        if (gps_loc.getTime() > net_loc.getTime())
                            location = gps_loc;
                        else
                            location = net_loc;
                    } else {
                        if (gps_loc != null) {
                            location = gps_loc;
                        } else if (net_loc != null) {
                            location = net_loc;
                        }
                    }

                    // getActivity is null once the fragment is detached, and the result is then
                    // dropped. Otherwise the UI work is posted to the main thread, since this is
                    // not it.
                    if (getActivity() != null) {
                        final Location finalLocation = location;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // finalLocation is null when no last known GPS fix exists, which
                                // leads to a query without coordinates.
                                locationFind(finalLocation);
                            }
                        });
                    }

                }
            }, 10000);
        }
    }


    /**
     * Replaces the adapter with the first page for this location; it is called on the main thread
     * from either the listener or the timer.
     */
    private void locationFind(Location location) {
        loadingLayout.stopLoading();
        myLocation = location;
        adapter = new AdapterBranch(setting, getList(0), dbImage, myLocation, getContext());
        recycleView.setAdapter(adapter);
    }

    /**
     * Fetches up to seed branches starting at offset from, using permission lists read for the
     * account group. The hierarchy query receives only the branch permissions. Without a location,
     * -1 is passed for both latitude and longitude.
     */
    private ArrayList<Branch> getList(int from) {

        TransactionAccountGroup dbAccountGroup = new TransactionAccountGroup(getContext());

        String permissionItemIdList = dbBranch.getPermissionsItemID(dbAccountGroup, Constants.PermissionType.BRANCH.name());
        String permissionGroup = dbBranch.getPermissionsItemID(dbAccountGroup, Constants.PermissionType.ITEM_GROUP.name());

        if (myLocation != null)
            if (IsHierarchy == 1)
                return dbBranch.selectBranchByDistance(itemGroup.RecordID, myLocation.getLatitude(), myLocation.getLongitude(), from, seed, permissionItemIdList);
            else
                return dbBranch.selectAllBranch(launcherItem.RecordID, myLocation.getLatitude(), myLocation.getLongitude(), from, seed, permissionItemIdList, permissionGroup);
        else {
            if (IsHierarchy == 1)
                return dbBranch.selectBranchByDistance(itemGroup.RecordID, -1, -1, from, seed, permissionItemIdList);
            else
                return dbBranch.selectAllBranch(launcherItem.RecordID, -1, -1, from, seed, permissionItemIdList, permissionGroup);
        }


    }

    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Cancels the fallback so the timer does not call locationFind a second time.
            timer1.cancel();
            locationManager.removeUpdates(this);
            locationFind(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {
            // Any provider being enabled restarts the lookup; only GPS also sets the flag.
            if (TextUtils.equals(provider, LocationManager.GPS_PROVIDER))
                gps_enabled = true;
            getLocation();
        }

        @Override
        public void onProviderDisabled(String provider) {
            // Only a disabled GPS provider shows the toast; the lookup is not restarted.
            if (TextUtils.equals(provider, LocationManager.GPS_PROVIDER))
                dialogCreator.showToast(getActivity(), getString(R.string.check_gps_status), setting);
        }
    };

    /**
     * Also ends the fallback timer. Exceptions are ignored, so this can be called whether or not
     * updates were requested.
     */
    public void removeUpdates() {
        try {
            locationManager.removeUpdates(locationListener);
            timer1.cancel();
        } catch (Exception ignore) {
        }
    }


}
