package com.ralmevex.android.printer;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmevex.mobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the paired Bluetooth devices and, on request, the ones found nearby. The chosen device's
 * address is returned in the extra {@link #EXTRA_DEVICE_ADDRESS} with RESULT_OK.
 */
public class DeviceListActivity extends Activity {

    public static String EXTRA_DEVICE_ADDRESS = "device_address";

    private BluetoothAdapter btAdapter;
    private ArrayAdapter<String> devices;
    private final List<String> addresses = new ArrayList<>();
    private TextView title;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null && device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    addDevice(device);
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                title.setText(devices.isEmpty() ? "No devices found" : "Select a device");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_list);
        setResult(Activity.RESULT_CANCELED);
        title = (TextView) findViewById(R.id.deviceListTitle);
        devices = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = (ListView) findViewById(R.id.deviceList);
        list.setAdapter(devices);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (btAdapter != null) {
                    btAdapter.cancelDiscovery();
                }
                Intent result = new Intent();
                result.putExtra(EXTRA_DEVICE_ADDRESS, addresses.get(position));
                setResult(Activity.RESULT_OK, result);
                finish();
            }
        });
        Button scan = (Button) findViewById(R.id.deviceScanButton);
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btAdapter != null) {
                    title.setText("Scanning for devices");
                    btAdapter.cancelDiscovery();
                    btAdapter.startDiscovery();
                }
            }
        });

        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(receiver, filter);

        btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter == null) {
            title.setText("Bluetooth is not available");
            scan.setEnabled(false);
            return;
        }
        for (BluetoothDevice device : btAdapter.getBondedDevices()) {
            addDevice(device);
        }
        title.setText(devices.isEmpty() ? "No paired devices" : "Select a device");
    }

    private void addDevice(BluetoothDevice device) {
        if (!addresses.contains(device.getAddress())) {
            addresses.add(device.getAddress());
            devices.add((device.getName() != null ? device.getName() : "") + "\n" + device.getAddress());
        }
    }

    @Override
    protected void onDestroy() {
        if (btAdapter != null) {
            btAdapter.cancelDiscovery();
        }
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
