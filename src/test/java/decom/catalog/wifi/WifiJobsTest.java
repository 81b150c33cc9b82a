package decom.catalog.wifi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import decom.catalog.R;
import decom.catalog.RunningApp;
import decom.catalog.launcher.ActivityLauncher;
import decom.catalog.model.LauncherItem;
import decom.catalog.util.Constants;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiP2pManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import static decom.catalog.RunningApp.click;
import static decom.catalog.RunningApp.dialogView;
import static decom.catalog.RunningApp.findText;
import static decom.catalog.RunningApp.follow;
import static decom.catalog.RunningApp.home;
import static decom.catalog.RunningApp.settle;
import static decom.catalog.RunningApp.texts;
import static decom.catalog.RunningApp.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Wi-Fi Direct sharing (J37-J40) from the launcher's Share item. Robolectric's Wi-Fi P2P shadow stands in for the
 * device (Peers adds discovery); each device's Wi-Fi P2P broadcasts go to the WiFiDirectBroadcastReceiver its screen
 * registered, and two Share screens of the app send and receive the catalog over a local socket on port 8988.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WifiJobsTest.Peers.class)
public class WifiJobsTest {

	@Rule
	public RunningApp app = new RunningApp();

	private ActivityLauncher launcher;

	/** The Wi-Fi P2P device beyond the shadow: discovery finds the peers given here; channels and their listeners are kept. */
	@Implements(WifiP2pManager.class)
	public static class Peers extends ShadowWifiP2pManager {
		static final WifiP2pDeviceList peers = new WifiP2pDeviceList();
		static final Map<Context, WifiP2pManager.Channel> channels = new HashMap<>();
		static final List<WifiP2pManager.ChannelListener> listeners = new ArrayList<>();
		static int discoveries;
		static WifiP2pManager.Channel searched, requested;
		static WifiP2pConfig config;

		@Implementation
		protected WifiP2pManager.Channel initialize(Context context, Looper looper, WifiP2pManager.ChannelListener listener) {
			listeners.add(listener);
			channels.put(context, super.initialize(context, looper, listener));
			return channels.get(context);
		}

		@Implementation
		protected void discoverPeers(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
			discoveries++;
			searched = channel;
		}

		@Implementation
		protected void requestPeers(WifiP2pManager.Channel channel, WifiP2pManager.PeerListListener listener) {
			requested = channel;
			listener.onPeersAvailable(new WifiP2pDeviceList(peers));
		}

		@Implementation
		protected void connect(WifiP2pManager.Channel channel, WifiP2pConfig config, WifiP2pManager.ActionListener listener) {
			Peers.config = config;
			super.connect(channel, config, listener);
		}
	}

	@Before
	public void noDevice() {
		Peers.peers.clear();
		Peers.channels.clear();
		Peers.listeners.clear();
		Peers.discoveries = 0;
	}

	/**
	 * J37: with Wi-Fi Direct on, search lists the peers; a picked peer is connected (WPS push button), the group's
	 * owner listens and the list keeps the connected peer; Disconnect removes the group and frees port 8988. A lost
	 * channel is reported: the screen is cleared and the channel opened again, and the next search and peer list use it.
	 */
	@Test
	public void findConnectAndDisconnectADevice() throws Exception {
		ActivityWiFi wifi = openShare();
		broadcast(wifi, wifiState(WifiP2pManager.WIFI_P2P_STATE_ENABLED));
		broadcast(wifi, new Intent(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION)
				.putExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE, device("My phone", "02:00:00:00:00:01", WifiP2pDevice.AVAILABLE)));
		assertNotNull(findText(wifi.findViewById(R.id.my_name), "My phone"));
		assertNotNull(findText(wifi.findViewById(R.id.my_status), "Available"));

		click(wifi.findViewById(R.id.imageViewActionLeft));
		assertEquals(1, Peers.discoveries);
		assertNotNull(dialogView());
		WifiP2pDevice peer = device("Peer phone", "02:00:00:00:00:02", WifiP2pDevice.AVAILABLE);
		Peers.peers.update(peer);
		Peers.peers.update(device("Old phone", "02:00:00:00:00:03", WifiP2pDevice.UNAVAILABLE));
		broadcast(wifi, new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
		assertNull(dialogView());
		ListView list = (ListView) wifi.findViewById(R.id.listView);
		assertEquals(2, list.getCount());
		assertNotNull(findText(list, "Unavailable"));

		click(findText(list, "Peer phone"));
		View detail = (View) wifi.findViewById(R.id.status_text).getParent();
		assertEquals(View.VISIBLE, detail.getVisibility());
		click(wifi.findViewById(R.id.btn_connect));
		assertEquals("02:00:00:00:00:02", Peers.config.deviceAddress);
		assertEquals(WpsInfo.PBC, Peers.config.wps.setup);
		assertNotNull(dialogView());

		Peers.peers.updateStatus(peer.deviceAddress, WifiP2pDevice.CONNECTED);
		broadcast(wifi, new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
		connect(wifi, true);
		assertNull(dialogView());
		assertEquals(wifi.getString(R.string.device_connected), ((TextView) wifi.findViewById(R.id.status_text)).getText().toString());
		assertEquals(View.VISIBLE, wifi.findViewById(R.id.btn_start_client).getVisibility());
		assertEquals(1, list.getCount());
		assertNotNull(findText(list, "Connected"));

		click(wifi.findViewById(R.id.btn_disconnect));
		assertEquals(View.GONE, detail.getVisibility());
		new ServerSocket(8988).close();
		broadcast(wifi, new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION).putExtra(WifiP2pManager.EXTRA_NETWORK_INFO,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI_P2P, 0, true, NetworkInfo.State.DISCONNECTED)));
		assertEquals(0, list.getCount());

		broadcast(wifi, new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
		Peers.listeners.get(0).onChannelDisconnected();
		assertNull(list.getAdapter());
		assertSame(wifi, Peers.listeners.get(1));
		click(wifi.findViewById(R.id.imageViewActionLeft));
		assertSame(Peers.channels.get(wifi), Peers.searched);
		broadcast(wifi, new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
		assertSame(Peers.channels.get(wifi), Peers.requested);
	}

	/** Checked mistake: while Wi-Fi Direct is off (turned on and off again) search only asks to turn it on. */
	@Test
	public void searchWithWifiDirectOffAsksToTurnItOn() throws Exception {
		ActivityWiFi wifi = openShare();
		broadcast(wifi, wifiState(WifiP2pManager.WIFI_P2P_STATE_ENABLED));
		broadcast(wifi, wifiState(WifiP2pManager.WIFI_P2P_STATE_DISABLED));
		click(wifi.findViewById(R.id.imageViewActionLeft));
		Toast toast = ShadowToast.getLatestToast();
		assertEquals(wifi.getString(R.string.please_turn_wifi_direct_on), ((TextView) toast.getView().findViewById(R.id.txtView)).getText().toString());
		assertEquals(0, Peers.discoveries);
	}

	/**
	 * J38: Send streams the version, the catalog info and every database, image, icon, video, audio, other file and
	 * software file; the receiving screen keeps them in its temporary folders and offers them all; Delete files drops
	 * them and leaves the local catalog. A connection lost in the middle of a send is reported as a send error.
	 */
	@Test
	public void sendTheCatalog() throws Exception {
		ActivityWiFi receiver = openShare();
		File clip = media("Video", "clip.mp4");
		media("Audio", "song.mp3");
		media("Files", "manual.pdf");
		media("Software", "Notes.apk");
		ActivityWiFi sender = connectSender(receiver);
		List<String> statuses = send(sender, receiver);
		assertTrue(statuses.containsAll(Arrays.asList(sender.getString(R.string.in_sending), sender.getString(R.string.send_successful))));

		final String files = receiver.getFilesDir().getAbsolutePath();
		String[][] folders = {{files, "/TempDatabase"}, {Constants.ImageDir, "/ItemImageTemp"}, {Constants.IconDir, "/TempIcons"},
				{Constants.FileDir + "/Video", "/TempVideos"}, {Constants.FileDir + "/Audio", "/TempAudios"},
				{Constants.FileDir + "/Files", "/TempFiles"}, {Constants.FileDir + "/Software", "/TempSoftware"}};
		TreeSet<String> databases = new TreeSet<>(Arrays.asList("DecomCompany.db3", "DecomCatalogen.db3"));
		assertEquals(databases, names(files + "/TempDatabase"));
		int count = 2;
		for (int i = 1; i < folders.length; i++) {
			assertEquals(names(folders[i][0]), names(files + folders[i][1]));
			count += names(folders[i][0]).size();
		}
		assertTrue(names(files + "/ItemImageTemp").size() > 5);
		assertArrayEquals(java.nio.file.Files.readAllBytes(clip.toPath()),
				java.nio.file.Files.readAllBytes(new File(files + "/TempVideos/clip.mp4").toPath()));
		assertNotNull(findText(dialogView(), receiver.getString(R.string.files_number) + "  " + count));

		click(findText(dialogView(), receiver.getString(R.string.delete_file)));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return dialogView() == null && names(files + "/TempDatabase").isEmpty();
			}
		});
		for (String[] folder : folders)
			assertTrue(names(files + folder[1]).isEmpty());
		assertTrue(clip.exists());

		// With a 32 MB video to send, the group owner drops the connection mid-send: the sender reports an error.
		try (RandomAccessFile film = new RandomAccessFile(new File(Constants.FileDir + "/Video", "film.mp4"), "rw")) {
			film.setLength(32 << 20);
		}
		try (ServerSocket owner = new ServerSocket(8988)) {
			connect(sender, false);
			Socket dropped = owner.accept();
			final List<String> ends = tapSend(sender);
			new DataInputStream(dropped.getInputStream()).readFully(new byte[4096]);
			dropped.setSoLinger(true, 0);
			dropped.close();
			final String error = sender.getString(R.string.send_error);
			final String success = sender.getString(R.string.send_successful);
			// The sender's own receive task also sees the drop and clears the status, before or after the send ends.
			waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					for (String status : ends)
						if (status.startsWith(error) || status.equals(success))
							return true;
					return false;
				}
			});
			assertFalse(ends.toString(), ends.contains(success));
		}
	}

	/**
	 * J39: on consent the received databases and folders (software counted in the offer) replace the local ones, and
	 * the launcher reloads the received catalog.
	 */
	@Test
	public void receiveAndApplyACatalog() throws Exception {
		final ActivityWiFi receiver = openShare();
		File apk = media("Software", "Notes.apk");
		ActivityWiFi sender = connectSender(receiver);
		send(sender, receiver);
		int count = 2 + names(Constants.ImageDir).size() + names(Constants.IconDir).size() + 1;
		assertNotNull(findText(dialogView(), receiver.getString(R.string.files_number) + "  " + count));

		// The local catalog changes after the transfer: the received one brings it back.
		ContentValues values = new ContentValues();
		values.put("Name", "Old products");
		assertEquals(1, ActivityLauncher.dbAgentLanguage.update("LAUNCHER_ITEM", values, "RecordID = ?", new String[]{"L-PRODUCTS"}));
		File stale = new File(Constants.ImageDir, "stale.jpeg");
		assertTrue(stale.createNewFile());
		assertTrue(apk.delete());
		final Fragment before = launcher.getSupportFragmentManager().findFragmentById(R.id.layout_container);

		click(findText(dialogView(), receiver.getString(R.string.yes)));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return receiver.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(receiver).getResultCode());
		shadowOf(launcher).receiveResult(receiver.getIntent(), Activity.RESULT_OK, shadowOf(receiver).getResultIntent());
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return home(launcher) && launcher.getSupportFragmentManager().findFragmentById(R.id.layout_container) != before;
			}
		});
		List<String> home = texts(launcher.getWindow().getDecorView());
		assertTrue(home.toString(), home.contains("Products"));
		assertFalse(home.contains("Old products"));
		assertFalse(stale.exists());
		assertTrue(apk.exists());
		assertTrue(names(receiver.getFilesDir() + "/TempSoftware").isEmpty());
	}

	/** Checked mistake: a catalog sent by another app version, or by another company's app, is refused. */
	@Test
	public void catalogOfAnotherVersionOrCompanyIsRefused() throws Exception {
		ActivityWiFi receiver = openShare();
		connect(receiver, true);
		sendFromOtherBuild(event("Version", "5.0", 1, null));
		waitFor(dialogShowing(receiver.getString(R.string.version_mismatch)));
		assertNotNull(findText(dialogView(), receiver.getString(R.string.sender_version) + " 5.0\n"
				+ receiver.getString(R.string.current_version) + " 6.0"));
		click(findText(dialogView(), receiver.getString(R.string.confirm)));

		CatalogInfo info = new CatalogInfo();
		info.CompanyID = Constants.DecomEncrypt("2002");
		info.Applied = Constants.Applied;
		connect(receiver, true);
		sendFromOtherBuild(event("Version", "6.0", 2, null), event("CatalogInfo", null, 1, info));
		waitFor(dialogShowing(receiver.getString(R.string.version_mismatch)));
		assertNotNull(findText(dialogView(), receiver.getString(R.string.versions_is_mismatch)));
		new ServerSocket(8988).close();
	}

	/** J40: the help button opens the help screen, under the Share title, with the Wi-Fi help texts. */
	@Test
	public void helpShowsTheWifiHelpTexts() throws Exception {
		ActivityWiFi wifi = openShare();
		click(wifi.findViewById(R.id.fab_view_help));
		ActivityWifiHelp help = follow(wifi, ActivityWifiHelp.class);
		List<String> texts = texts(help.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList(help.getResources().getStringArray(R.array.wifi_help))));
		assertTrue(texts.contains("Share"));
	}

	/** Starts the app in English and taps the Share row of the slide menu (in place: the drawer does not slide here). */
	private ActivityWiFi openShare() throws Exception {
		launcher = app.start("English");
		click(launcher.findViewById(R.id.imageViewHome));
		ListView menu = (ListView) launcher.findViewById(R.id.menu_layout).findViewById(R.id.listView_slider);
		for (int i = 0; i < menu.getCount(); i++)
			if ("Share".equals(((LauncherItem) menu.getItemAtPosition(i)).Name))
				click(findText(menu.getAdapter().getView(i, null, menu), "Share"));
		return follow(launcher, ActivityWiFi.class);
	}

	/** Delivers a Wi-Fi P2P broadcast to the receiver the given screen registered, as its device would. */
	private static void broadcast(ActivityWiFi device, Intent intent) throws InterruptedException {
		BroadcastReceiver receiver = ReflectionHelpers.getField(device, "receiver");
		for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
			if (wrapper.getBroadcastReceiver() == receiver && wrapper.getIntentFilter().hasAction(intent.getAction()))
				receiver.onReceive(device, intent);
		settle();
	}

	private static Intent wifiState(int state) {
		return new Intent(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION).putExtra(WifiP2pManager.EXTRA_WIFI_STATE, state);
	}

	private static WifiP2pDevice device(String name, String address, int status) {
		WifiP2pDevice device = new WifiP2pDevice();
		device.deviceName = name;
		device.deviceAddress = address;
		device.status = status;
		return device;
	}

	/** The group forms: the device owns it, or joins it with the owner at this machine's loopback address. */
	private static void connect(ActivityWiFi device, boolean groupOwner) throws InterruptedException {
		WifiP2pInfo info = new WifiP2pInfo();
		info.groupFormed = true;
		info.isGroupOwner = groupOwner;
		info.groupOwnerAddress = InetAddress.getLoopbackAddress();
		WifiP2pManager manager = (WifiP2pManager) device.getSystemService(Context.WIFI_P2P_SERVICE);
		((ShadowWifiP2pManager) shadowOf(manager)).setConnectionInfo(Peers.channels.get(device), info);
		broadcast(device, new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION).putExtra(WifiP2pManager.EXTRA_NETWORK_INFO,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI_P2P, 0, true, NetworkInfo.State.CONNECTED)));
	}

	/** A second Share screen as the sending device, joined to the receiver's group once the receiver listens. */
	private static ActivityWiFi connectSender(ActivityWiFi receiver) throws InterruptedException {
		ActivityWiFi sender = Robolectric.buildActivity(ActivityWiFi.class, receiver.getIntent()).setup().get();
		connect(receiver, true);
		connect(sender, false);
		return sender;
	}

	/** Taps Send once the sender's socket is up and waits for the receiver's offer; returns the sender's status texts. */
	private static List<String> send(final ActivityWiFi sender, ActivityWiFi receiver) throws Exception {
		List<String> statuses = tapSend(sender);
		final String offer = receiver.getString(R.string.is_apply_changes);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return findText(dialogView(), offer) != null;
			}
		});
		return statuses;
	}

	/** Taps Send once the sender's socket is up; returns the sender's status texts as they come. */
	private static List<String> tapSend(final ActivityWiFi sender) throws Exception {
		final List<String> statuses = new ArrayList<>();
		((TextView) sender.findViewById(R.id.status_text)).addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				statuses.add(s.toString());
			}
		});
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				if (statuses.isEmpty())
					sender.findViewById(R.id.btn_start_client).performClick();
				return !statuses.isEmpty();
			}
		});
		return statuses;
	}

	/** The first FileEvents of another build's sender, written to the group owner's port. */
	private static void sendFromOtherBuild(FileEvent... events) throws IOException {
		try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), 8988)) {
			ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
			for (FileEvent event : events)
				out.writeObject(event);
			out.flush();
		}
	}

	private static FileEvent event(String type, String name, int index, CatalogInfo info) {
		FileEvent event = new FileEvent();
		event.FileType = type;
		event.FileName = name;
		event.Index = (short) index;
		event.Info = info;
		return event;
	}

	private static Callable<Boolean> dialogShowing(final String text) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return findText(dialogView(), text) != null;
			}
		};
	}

	/** A downloaded media or software file in the app's folder of that kind. */
	private static File media(String folder, String name) throws IOException {
		File file = new File(Constants.FileDir + "/" + folder, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write((folder + " " + name).getBytes("UTF-8"));
		}
		return file;
	}

	private static TreeSet<String> names(String folder) {
		TreeSet<String> names = new TreeSet<>();
		File[] files = new File(folder).listFiles();
		if (files != null)
			for (File file : files)
				names.add(file.getName());
		return names;
	}
}
