package decom.catalog.branch;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;

import decom.catalog.R;
import decom.catalog.RunningApp;
import decom.catalog.launcher.ActivityLauncher;
import decom.catalog.model.Branch;
import decom.catalog.util.Constants;
import decom.stubs.server.DecomServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static decom.catalog.RunningApp.click;
import static decom.catalog.RunningApp.findText;
import static decom.catalog.RunningApp.follow;
import static decom.catalog.RunningApp.settle;
import static decom.catalog.RunningApp.texts;
import static decom.catalog.RunningApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static decom.catalog.RunningApp.toast;

/**
 * The branch jobs (issues 14 and 6): the branch list of the launcher item "Branches", with and without a location
 * fix, and a branch on the map stand-in, against the replacement server. The screen is tall, so that the first rows
 * are laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class BranchJobsTest {

	/** ActivityBranchMap's camera target while the device location is unknown. */
	private static final double COMPANY_POINT = 32.65764003988592;

	@Rule
	public RunningApp app = new RunningApp();

	/**
	 * J34, J35: with a fix beside the airport the branches come nearest first, twenty at a time, with their details
	 * and distances; a branch of an item group the guest may not see stays out; a row shows the branch on the map
	 * with the device location.
	 */
	@Test
	public void branchesByDistanceInPagesOfTwentyAndRowShowsMap() throws Exception {
		JsonObject branch = app.server.getRow("en", "BRANCH", "B-AIRPORT");
		for (int i = 0; i < 21; i++) {
			branch.addProperty("RecordID", "B-EXTRA-" + i);
			branch.addProperty("Name", "Extra " + i);
			branch.addProperty("Latitude", String.valueOf(36.5 + i * 0.1));
			app.server.putRow("en", "BRANCH", branch.deepCopy());
		}
		JsonObject group = app.server.getRow("en", "ITEM_GROUP", "G-BRANCH");
		group.addProperty("RecordID", "G-BRANCH-SHUT");
		group.addProperty("ParentID", "G-BRANCH");
		group.addProperty("IsRoot", 0);
		app.server.putRow("en", "ITEM_GROUP", group);
		branch.addProperty("RecordID", "B-SHUT");
		branch.addProperty("Name", "Shut branch");
		branch.addProperty("GroupID", "G-BRANCH-SHUT");
		branch.addProperty("Latitude", "35.42");
		app.server.putRow("en", "BRANCH", branch);
		JsonObject permission = new JsonObject();
		permission.addProperty("RecordID", "PRM-GUEST-SHUT");
		permission.addProperty("AccountGroupID", DecomServer.encrypt("GRP-GUEST"));
		permission.addProperty("ItemID", "G-BRANCH-SHUT");
		permission.addProperty("Type", Constants.PermissionType.ITEM_GROUP.name());
		app.server.putRow(null, "PERMISSION", permission);
		ActivityLauncher launcher = app.start("English");
		click(findText(launcher.getWindow().getDecorView(), "Branches"));
		ActivityBranchList list = follow(launcher, ActivityBranchList.class);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(35.42);
		here.setLongitude(51.15);
		shadowOf(locationManager()).simulateLocation(here);
		settle();

		RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerView);
		List<String> expected = new ArrayList<>(Arrays.asList("Airport branch", "Central branch"));
		for (int i = 0; i < 18; i++)
			expected.add("Extra " + i);
		assertEquals(expected, names(rows));
		assertEquals(Arrays.asList("Airport branch", "Terminal 2", "02100000003", "09120000102", "airport@example.com",
				"Open early and late", "476.6032 m"), texts(rows.getChildAt(0)));
		assertEquals(Arrays.asList("Central branch", "1 Market Street", "02100000001", "09120000101", "central@example.com",
				"02100000002", "Open every day", "36.9 km"), texts(rows.getChildAt(1)));
		click(findText(rows, "Airport branch"));
		// Scrolled to within ten rows of the end, the list loads the next page.
		rows.scrollBy(0, 2000);
		settle();
		expected.addAll(Arrays.asList("Extra 18", "Extra 19", "Extra 20"));
		assertEquals(expected, names(rows));

		// The map opens before the device has a fix there: the branch alone, the camera on the company's point.
		shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		GoogleMap shown = map(follow(list, ActivityBranchMap.class));
		waitForMarker(shown, COMPANY_POINT);
		assertNull(shown.myLocation);
		// The first fix shows the location, puts the camera on it and the branch's marker with its info window.
		shadowOf(locationManager()).simulateLocation(here);
		waitForMarker(shown, 35.42);
		assertTrue(shown.myLocationEnabled);
		assertEquals(35.42, shown.myLocation.getLatitude(), 1e-9);
		assertEquals(51.15, shown.cameraTarget.longitude, 1e-9);
		assertEquals(1, shown.markers.size());
		Marker marker = shown.markers.get(0);
		assertEquals("Airport branch", marker.title);
		assertEquals(35.4161, marker.getPosition().latitude, 1e-9);
		assertEquals(51.1522, marker.getPosition().longitude, 1e-9);
		assertEquals(Arrays.asList("Airport branch"), texts(shown.infoWindow));
	}

	/** J34, J35 with GPS off: the list in its own order without distances; the map asks to check the GPS and shows the branch alone. */
	@Test
	public void gpsOffListsWithoutDistancesAndMapAsksToCheckGps() throws Exception {
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		ActivityLauncher launcher = app.start("English");
		click(findText(launcher.getWindow().getDecorView(), "Branches"));
		ActivityBranchList list = follow(launcher, ActivityBranchList.class);
		settle();
		RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerView);
		assertEquals(Arrays.asList("Central branch", "Airport branch"), names(rows));
		assertEquals(Arrays.asList("Central branch", "1 Market Street", "02100000001", "09120000101", "central@example.com",
				"02100000002", "Open every day", "Airport branch", "Terminal 2", "02100000003", "09120000102",
				"airport@example.com", "Open early and late"), texts(rows));

		click(findText(rows, "Central branch"));
		ActivityBranchMap map = follow(list, ActivityBranchMap.class);
		assertEquals(map.getString(R.string.check_gps_status), toast());
		GoogleMap shown = map(map);
		waitForMarker(shown, COMPANY_POINT);
		assertEquals(35.6892, shown.markers.get(0).getPosition().latitude, 1e-9);
		assertEquals(51.3890, shown.markers.get(0).getPosition().longitude, 1e-9);
		assertNull(shown.myLocation);
	}

	private static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	private static List<String> names(RecyclerView rows) {
		List<String> names = new ArrayList<>();
		for (Branch branch : ReflectionHelpers.<List<Branch>>getField(rows.getAdapter(), "list"))
			names.add(branch.Name);
		return names;
	}

	/** Waits for the marker that showMarker puts on once the branch's image is loaded, and the camera move with it. */
	private static void waitForMarker(final GoogleMap map, final double cameraLatitude) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !map.markers.isEmpty() && map.cameraTarget.latitude == cameraLatitude;
			}
		});
	}

	private static GoogleMap map(ActivityBranchMap map) {
		return ((MapFragment) map.getFragmentManager().findFragmentById(R.id.map)).getMap();
	}

}
