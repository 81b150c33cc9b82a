/*
 * Host-activity callbacks; the device list casts its activity to this type to report taps.
 */
package decom.catalog.wifi;

import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;

public interface DeviceActionListener {
    void deviceSelected(WifiP2pDevice device);

    void connect(WifiP2pConfig config);

    void disconnect();
}
