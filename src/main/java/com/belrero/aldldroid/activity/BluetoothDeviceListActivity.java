package com.belrero.aldldroid.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belrero.aldldroid.R;

import java.util.Set;

/**
 * Lists the paired Bluetooth devices and, after a scan, the others found nearby. Picking one saves
 * its address in the settings and returns it as "device_address" (BluetoothDeviceSelectListener).
 */
public class BluetoothDeviceListActivity extends Activity {

    BluetoothAdapter bluetoothAdapter;
    ArrayAdapter<String> deviceAdapter;
    private final BluetoothDiscoveryReceiver receiver = new BluetoothDiscoveryReceiver(this);

    /** Starts looking for devices nearby; BluetoothDiscoveryReceiver lists each one found. */
    void startScan() {
        setProgressBarIndeterminateVisibility(true);
        setTitle(R.string.scanning_for_devices);
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        bluetoothAdapter.startDiscovery();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        // Leaving without a choice cancels.
        setResult(Activity.RESULT_CANCELED);
        setTitle(R.string.select_device);

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        deviceAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ArrayAdapter<String> pairedAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        BluetoothDeviceSelectListener selectListener = new BluetoothDeviceSelectListener(this);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView pairedTitle = new TextView(this);
        pairedTitle.setText(R.string.paired_devices);
        layout.addView(pairedTitle);
        ListView pairedList = new ListView(this);
        pairedList.setId(R.id.paired_devices);
        pairedList.setAdapter(pairedAdapter);
        pairedList.setOnItemClickListener(selectListener);
        layout.addView(pairedList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        TextView otherTitle = new TextView(this);
        otherTitle.setText(R.string.other_devices);
        layout.addView(otherTitle);
        ListView otherList = new ListView(this);
        otherList.setId(R.id.new_devices);
        otherList.setAdapter(deviceAdapter);
        otherList.setOnItemClickListener(selectListener);
        layout.addView(otherList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        Button scanButton = new Button(this);
        scanButton.setId(R.id.button_scan);
        scanButton.setText(R.string.scan_for_devices);
        scanButton.setOnClickListener(new BluetoothScanClickListener(this));
        layout.addView(scanButton);
        setContentView(layout);

        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(receiver, filter);

        Set<BluetoothDevice> paired = bluetoothAdapter == null ? null : bluetoothAdapter.getBondedDevices();
        if (paired != null && !paired.isEmpty()) {
            for (BluetoothDevice device : paired) {
                pairedAdapter.add(device.getName() + "\n" + device.getAddress());
            }
        } else {
            pairedAdapter.add(getString(R.string.none_found));
        }
        if (bluetoothAdapter == null) {
            scanButton.setEnabled(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bluetoothAdapter != null) {
            bluetoothAdapter.cancelDiscovery();
        }
        unregisterReceiver(receiver);
    }
}
