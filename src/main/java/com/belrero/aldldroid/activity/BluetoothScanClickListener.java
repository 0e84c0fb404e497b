package com.belrero.aldldroid.activity;

import android.view.View;

class BluetoothScanClickListener implements android.view.View.OnClickListener {

    final BluetoothDeviceListActivity activity;

    BluetoothScanClickListener(BluetoothDeviceListActivity ref) {
        this.activity = ref;
    }


    public void onClick(View v) {
        BluetoothDeviceListActivity.startScan(this.activity);
        // 8 is View.GONE, so the scan button disappears once a scan starts.
        v.setVisibility(8);
    }
    
}
