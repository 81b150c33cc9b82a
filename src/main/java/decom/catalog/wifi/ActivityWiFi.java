/*
 * Runs the Wi-Fi Direct peer screen: it finds peers, connects to one and drops the group again. It
 * relays between the system WifiP2pManager, a WiFiDirectBroadcastReceiver and two fragments, a
 * peer list and a device details view. onCreate fills the intent filter, looks up both fragments
 * and opens the channel; onResume registers a fresh receiver on that channel, and onPause
 * disconnects and unregisters it. The list fragment reports taps through DeviceActionListener.
 * Connection info arriving in onConnectionInfoAvailable goes to the details fragment and narrows
 * the list to the connected peer.
 */
package decom.catalog.wifi;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.View;

import decom.catalog.R;
import decom.catalog.launcher.ActivityBase;
import decom.catalog.model.ItemGroup;
import decom.catalog.model.LauncherItem;
import decom.catalog.util.Constants;
import decom.catalog.util.DialogCreator;
import decom.catalog.widget.DecomActionBar;

import java.io.File;
import java.util.ArrayList;

public class ActivityWiFi extends ActivityBase implements WifiP2pManager.ChannelListener, WifiP2pManager.ConnectionInfoListener, DeviceActionListener {
    private FragmentDeviceList fragmentList;
    private FragmentDeviceInfo fragmentDeviceInfo;
    private DialogCreator dialogCreator;
    private WifiP2pManager manager;
    private WifiP2pManager.Channel channel;
    /**
     * Starts false, so the search button only shows a toast until setIsWifiP2pEnabled(true) is
     * called.
     */
    private boolean isWifiP2pEnabled = false;
    /**
     * Set once the channel has been reopened and never cleared here, so a lost channel is
     * reinitialized at most once per activity instance.
     */
    private boolean retryChannel = false;
    /**
     * Filled once in onCreate and reused for every registration in onResume.
     */
    private final IntentFilter intentFilter = new IntentFilter();
    /**
     * Null until the first onResume; each resume replaces it with a new receiver.
     */
    private BroadcastReceiver receiver = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi);

        dialogCreator = new DialogCreator();
        // HomeImage, LauncherItem and ItemGroup are passed on to the help screen.
        this.homeImage = getIntent().getStringExtra("HomeImage");
        this.launcherItem = (LauncherItem) getIntent().getSerializableExtra("LauncherItem");
        this.parentGroup = (ItemGroup) getIntent().getSerializableExtra("ItemGroup");

        FloatingActionButton fabViewHelp = (FloatingActionButton) findViewById(R.id.fab_view_help);
        // The help button takes its colors from the stored setting's toast colors.
        fabViewHelp.setBackgroundTintList(ColorStateList.valueOf(Constants.parseColor(getResources(), setting.ToastBackColor, true)));
        fabViewHelp.setColorFilter(Constants.parseColor(getResources(), setting.ToastTextColor, false), PorterDuff.Mode.SRC_ATOP);
        fabViewHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ActivityWiFi.this, ActivityWifiHelp.class);
                i.putExtra("HomeImage", homeImage);
                i.putExtra("ItemGroup", parentGroup);
                i.putExtra("LauncherItem", launcherItem);
                startActivity(i);
            }
        });

        this.actionBar = (DecomActionBar) findViewById(R.id.actionbar);
        setActionBar();

        //  Indicates a change in the Wi-Fi P2P status.
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);

        // Indicates a change in the list of available peers.
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);

        // Indicates the state of Wi-Fi P2P connectivity has changed.
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);

        // Indicates this device's details have changed.
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);

        fragmentDeviceInfo = (FragmentDeviceInfo) getFragmentManager().findFragmentById(R.id.frag_detail);
        fragmentList = (FragmentDeviceList) getFragmentManager().findFragmentById(R.id.frag_list);
        manager = (WifiP2pManager) getSystemService(WIFI_P2P_SERVICE);
        // Passing this as the ChannelListener routes channel loss to onChannelDisconnected, with
        // callbacks on the main looper.
        channel = manager.initialize(this, getMainLooper(), this);
    }

    private void setActionBar() {
        configActionBar(parentGroup, false, false, false);
        actionBar.setLeftAction(R.drawable.ic_device_searching, null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isWifiP2pEnabled) {
                    dialogCreator.showToast(ActivityWiFi.this, getString(R.string.please_turn_wifi_direct_on), setting);
                } else {
                    // Drops any current group and clears the details view before searching. The
                    // list fragment then opens a progress dialog that is closed only in its
                    // onPeersAvailable.
                    disconnect();
                    fragmentList.onInitiateDiscovery(setting);
                    fragmentDeviceInfo.onInitiateDiscovery();

                    // Both outcomes are ignored here; peers reach the list later through the
                    // receiver.
                    manager.discoverPeers(channel, new WifiP2pManager.ActionListener() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onFailure(int reason) {
                        }
                    });
                }
            }
        });

        actionBar.setRightAction(R.drawable.ic_wifi, null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the system Wi-Fi settings, but only once the manager and channel from
                // onCreate exist.
                if (manager != null && channel != null)
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new receiver each time picks up the current channel, which onChannelDisconnected may
        // have replaced.
        receiver = new WiFiDirectBroadcastReceiver(manager, channel, this);

        registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onPause() {
        disconnect();

        unregisterReceiver(receiver);
        super.onPause();
    }

    /**
     * Clears the peer list and details views, skipping any fragment not found in onCreate.
     */
    public void resetData() {
        if (fragmentList != null)
            fragmentList.clearListView();

        if (fragmentDeviceInfo != null)
            fragmentDeviceInfo.resetViews();
    }

    /**
     * Stores the flag that gates the search action.
     */
    public void setIsWifiP2pEnabled(boolean isWifiP2pEnabled) {
        this.isWifiP2pEnabled = isWifiP2pEnabled;
    }

    @Override
    public void deviceSelected(WifiP2pDevice device) {
        if (fragmentDeviceInfo != null)
            fragmentDeviceInfo.deviceSelected(device);
    }

    @Override
    public void connect(WifiP2pConfig config) {
        manager.connect(channel, config, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                // Both outcomes are only logged; the connection itself shows up later in
                // onConnectionInfoAvailable.
                Log.e("ActivityWifi.connect", "onSuccess");
            }

            @Override
            public void onFailure(int reason) {
                Log.e("ActivityWifi.connect", "onFailure : " + reason);
            }
        });
    }

    @Override
    public void disconnect() {
        // The details views are reset at once, whatever removeGroup later reports; the whole
        // details view is hidden only on success.
        fragmentDeviceInfo.resetViews();

        manager.removeGroup(channel, new WifiP2pManager.ActionListener() {
            @Override
            public void onFailure(int reasonCode) {
                Log.e("ActivityWifi.disconnect", "onFailure : " + reasonCode);
            }

            @Override
            public void onSuccess() {
                // Errors while hiding the view are logged rather than propagated.
                try {
                    if (fragmentDeviceInfo != null && fragmentDeviceInfo.getView() != null) {
                        fragmentDeviceInfo.getView().setVisibility(View.GONE);
                    }
                } catch (Exception ee) {
                    Log.e("ActivityWifi.disconnect", "onSuccess : " + ee.getMessage());
                }
            }
        });
    }

    @Override
    public void onConnectionInfoAvailable(final WifiP2pInfo info) {
        // The details fragment shows the info, and the list is cut down to its first connected
        // peer.
        if (fragmentDeviceInfo != null)
            fragmentDeviceInfo.deviceConnected(info);

        if (fragmentList != null)
            fragmentList.fillConnectedList();
    }

    @Override
    public void onChannelDisconnected() {
        // we will try once more
        if (manager != null && !retryChannel) {
            // On the first loss the UI is cleared, a new channel is opened and the live receiver
            // is pointed at it. Later losses do nothing because retryChannel stays true.
            resetData();
            retryChannel = true;
            channel = manager.initialize(this, getMainLooper(), this);
            // The receiver asks for peers and connection info on the new channel too.
            if (receiver != null)
                ((WiFiDirectBroadcastReceiver) receiver).channel = channel;
        }
    }

    /**
     * Shares this app's installed package file through a chooser as a one-item
     * ACTION_SEND_MULTIPLE stream. If anything throws, it tries again with the same file typed as
     * application/zip.
     */
    private void sendApkFile() {
        try {
            ArrayList<Uri> uris = new ArrayList<>();
            Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            File file;

            sendIntent.setType("application/vnd.android.package-archive");
            file = new File(getApplicationInfo().publicSourceDir);
            uris.add(Uri.fromFile(file));

            sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            startActivity(Intent.createChooser(sendIntent, null));
        } catch (Exception ignored) {
            ArrayList<Uri> uris = new ArrayList<>();
            Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            File file;

            sendIntent.setType("application/zip");
            file = new File(getApplicationInfo().publicSourceDir);
            uris.add(Uri.fromFile(file));

            sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            startActivity(Intent.createChooser(sendIntent, null));
        }
    }
}
