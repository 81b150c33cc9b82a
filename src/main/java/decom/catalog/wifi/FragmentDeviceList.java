/*
 * Shows this device's name and status above a list of Wi-Fi Direct peers. Peers arrive in
 * onPeersAvailable, which closes the search progress opened by onInitiateDiscovery and replaces
 * the adapter. fillConnectedList narrows the current adapter to the connected peer, and
 * clearListView removes the adapter. Taps on a row go to the host activity as a
 * DeviceActionListener. onCreateView has to run before the other methods, since it sets the list
 * view, text views, dialog helper and settings they use.
 */
package decom.catalog.wifi;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import decom.catalog.R;
import decom.catalog.model.Setting;
import decom.catalog.transaction.TransactionSetting;
import decom.catalog.util.Constants;
import decom.catalog.util.DialogCreator;
import decom.catalog.widget.DecomTextView;

import java.util.ArrayList;
import java.util.List;

public class FragmentDeviceList extends Fragment implements WifiP2pManager.PeerListListener {
    private View myContentView = null;
    private ListView listView;
    /**
     * Kept from onCreateView so the adapter can inflate rows.
     */
    private LayoutInflater inflater;
    /**
     * Read once from the database in onCreateView and used to color both the header and every row.
     */
    private Setting setting;
    private DecomTextView myDeviceTextView;
    private DecomTextView myStatusText;
    private DialogCreator dialogCreator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        dialogCreator = new DialogCreator();

        TransactionSetting dbSetting = new TransactionSetting(getActivity());
        setting = dbSetting.getSetting();

        // Inflated without a parent, so layout params on the root of the layout file are not
        // applied.
        myContentView = inflater.inflate(R.layout.fragment_wifi_device_list, null);
        listView = (ListView) myContentView.findViewById(R.id.listView);
        myDeviceTextView = (DecomTextView) myContentView.findViewById(R.id.my_name);
        myStatusText = (DecomTextView) myContentView.findViewById(R.id.my_status);
        DecomTextView deviceNameTextView = (DecomTextView) myContentView.findViewById(R.id.my_device_name);
        DecomTextView availableDeviceTextView = (DecomTextView) myContentView.findViewById(R.id.avilable_devices);

        deviceNameTextView.setTextColor(Constants.parseColor(this.getResources(), setting.BaseTextColor, false));
        availableDeviceTextView.setTextColor(Constants.parseColor(this.getResources(), setting.BaseTextColor, false));
        myStatusText.setTextColor(Constants.parseColor(this.getResources(), setting.BaseTextColor, false));
        myDeviceTextView.setTextColor(Constants.parseColor(this.getResources(), setting.BaseTextColor, false));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The host activity must implement DeviceActionListener, or this cast throws.
                WifiP2pDevice selectedDevice = (WifiP2pDevice) listView.getAdapter().getItem(position);
                ((DeviceActionListener) getActivity()).deviceSelected(selectedDevice);
            }
        });

        return myContentView;
    }

    /**
     * Maps a WifiP2pDevice status code to its display string; codes outside the five known ones
     * show the unknown text.
     */
    private String getDeviceStatus(int deviceStatus) {
        Resources res = getResources();
        String result;

        switch (deviceStatus) {
            case WifiP2pDevice.AVAILABLE:
                result = res.getString(R.string.avilable);
                break;
            case WifiP2pDevice.INVITED:
                result = res.getString(R.string.in_connecting);
                break;
            case WifiP2pDevice.CONNECTED:
                result = res.getString(R.string.connected);
                break;
            case WifiP2pDevice.FAILED:
                result = res.getString(R.string.failed);
                break;
            case WifiP2pDevice.UNAVAILABLE:
                result = res.getString(R.string.unavilabe);
                break;
            default:
                result = res.getString(R.string.unknown);
                break;
        }
        return result;
    }

    /**
     * Fills the header with the given device's name and status.
     */
    public void updateThisDevice(WifiP2pDevice device) {
        myDeviceTextView.setText(device.deviceName);
        myStatusText.setText(getDeviceStatus(device.status));
    }

    @Override
    public void onPeersAvailable(WifiP2pDeviceList peerList) {
        // The progress opened by onInitiateDiscovery is closed first, and the peers are copied
        // into an ArrayList because fillListView takes one.
        dialogCreator.dismissProgress();
        ArrayList<WifiP2pDevice> devices = new ArrayList<>();
        devices.addAll(peerList.getDeviceList());

        fillListView(devices);
    }

    public void fillConnectedList() {
        // Does nothing when no adapter is set, as after clearListView.
        if (listView.getAdapter() != null) {
            WiFiDeviceAdapter adapter = (WiFiDeviceAdapter) listView.getAdapter();
            List<WifiP2pDevice> devices = adapter.getList();

            if (devices != null) {
                ArrayList<WifiP2pDevice> items = new ArrayList<>();
                // The break keeps only the first connected peer. For A available, B connected, C
                // connected, the list becomes just B; with none connected it becomes empty.
                for (WifiP2pDevice d : devices) {
                    if (d != null && d.status == WifiP2pDevice.CONNECTED) {
                        items.add(d);
                        break;
                    }
                }

                fillListView(items);
            }
        }
    }

    private void fillListView(ArrayList<WifiP2pDevice> devices) {
        // A new adapter replaces the old one on every fill instead of updating it.
        WiFiDeviceAdapter adapter = new WiFiDeviceAdapter(getActivity(), devices);
        listView.setAdapter(adapter);
    }

    public void clearListView() {
        listView.setAdapter(null);
    }

    private class WiFiDeviceAdapter extends ArrayAdapter<WifiP2pDevice> {
        /**
         * The same list handed to the superclass, returned by getList for fillConnectedList.
         */
        private List<WifiP2pDevice> items;

        public WiFiDeviceAdapter(Context context, ArrayList<WifiP2pDevice> items) {
            super(context, 0, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final WifiP2pDevice item = items.get(position);

            View v = convertView;
            // Recycled rows are reused; new ones are inflated without a parent.
            if (v == null)
                v = inflater.inflate(R.layout.row_wifi_devices, null);

            // A null entry returns the row as it is, so a recycled row keeps its previous text.
            if (item != null) {
                DecomTextView title = (DecomTextView) v.findViewById(R.id.device_name);
                DecomTextView description = (DecomTextView) v.findViewById(R.id.device_details);

                title.setTextColor(Constants.parseColor(getResources(), setting.BaseTextColor, false));
                description.setTextColor(Constants.parseColor(getResources(), setting.BaseTextColor, false));

                title.setText(item.deviceName);
                description.setText(getDeviceStatus(item.status));
            }

            return v;
        }

        public List<WifiP2pDevice> getList() {
            return this.items;
        }
    }

    public void onInitiateDiscovery(Setting setting) {
        // Shows the searching progress with the caller's settings; onPeersAvailable dismisses it.
        dialogCreator.showProgressBar(getActivity(), getString(R.string.in_searching), setting, true, null);
    }
}
