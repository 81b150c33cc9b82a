/*
 * Routes four Wi-Fi P2P broadcasts to the activity and its device-list fragment. A state change
 * sets the activity's enabled flag and clears its data when P2P is off. A peer change and a live
 * connection start asynchronous requests whose answers come back to the fragment and to the
 * activity as listeners. A lost connection clears the data, and a change to this device's details
 * goes to the fragment.
 */
package decom.catalog.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;

import decom.catalog.R;

/**
 * Passes the Wi-Fi P2P broadcasts that ActivityWiFi registers for on to the activity and its
 * device list.
 */
public class WiFiDirectBroadcastReceiver extends BroadcastReceiver {

    private WifiP2pManager manager;
    WifiP2pManager.Channel channel;
    private ActivityWiFi activity;

    public WiFiDirectBroadcastReceiver(WifiP2pManager manager, WifiP2pManager.Channel channel, ActivityWiFi activity) {
        this.manager = manager;
        this.channel = channel;
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // findFragmentById returns null when no fragment with the frag_list id is attached.
        FragmentDeviceList fragmentList = (FragmentDeviceList) activity.getFragmentManager().findFragmentById(R.id.frag_list);
        if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
            // A missing extra gives -1, which is not the enabled state, so the activity's data is
            // reset.
            int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
            boolean enabled = state == WifiP2pManager.WIFI_P2P_STATE_ENABLED;
            activity.setIsWifiP2pEnabled(enabled);
            if (!enabled)
                activity.resetData();
        } else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
            manager.requestPeers(channel, fragmentList);
        } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
            // A missing NetworkInfo is handled like a disconnect.
            if (networkInfo != null && networkInfo.isConnected())
                manager.requestConnectionInfo(channel, activity);
            else
                activity.resetData();
        } else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
            if (fragmentList != null)
                fragmentList.updateThisDevice((WifiP2pDevice) intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE));
        }
    }
}
