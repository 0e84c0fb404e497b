package com.belrero.aldldroid.activity;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belrero.aldldroid.R;

class BluetoothDiscoveryReceiver extends BroadcastReceiver {

    final BluetoothDeviceListActivity activity;

    BluetoothDiscoveryReceiver(BluetoothDeviceListActivity ref) {
        this.activity = ref;
    }


    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("android.bluetooth.device.action.FOUND".equals(action)) {
            BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
            // 12 is BluetoothDevice.BOND_BONDED, so paired devices are left out of this list.
            if (device.getBondState() != 12) {
                // The address goes after a newline; BluetoothDeviceSelectListener takes it from
                // the last 17 characters.
                this.activity.deviceAdapter.add(device.getName() + "\n" + device.getAddress());
            }
        } else if ("android.bluetooth.adapter.action.DISCOVERY_FINISHED".equals(action)) {
            this.activity.setProgressBarIndeterminateVisibility(false);
            this.activity.setTitle(R.string.select_device);
            // Adds a placeholder row so the list is not left empty after discovery.
            if (this.activity.deviceAdapter.getCount() == 0) {
                this.activity.deviceAdapter.add(this.activity.getResources().getText(R.string.none_found).toString());
            }
        }
    }
    
}
